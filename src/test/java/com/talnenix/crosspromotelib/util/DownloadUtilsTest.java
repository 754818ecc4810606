/*
 * Checks the failure reports of DownloadUtils.downloadFile under Robolectric against
 * MockWebServer. Each test downloads once through a listener that queues "finish" or "failure
 * <error>", then waits up to ten seconds for the first report. poll gives null on timeout, which
 * makes assertEquals fail.
 */
package com.talnenix.crosspromotelib.util;

import static org.junit.Assert.assertEquals;

import com.talnenix.crosspromotelib.listener.DownloadListenerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    /** Downloads url and returns the first of onFinish / onFailure. */
    private static String download(String url) throws Exception {
        final BlockingQueue<String> done = new ArrayBlockingQueue<>(4);
        new DownloadUtils(RuntimeEnvironment.getApplication()).downloadFile(url, new DownloadListenerImpl() {
            @Override
            public void onFinish(String path) {
                done.add("finish");
            }

            @Override
            public void onFailure(String error) {
                done.add("failure " + error);
            }
        });
        return done.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void answerWithoutLengthFails() throws Exception {
        MockWebServer server = new MockWebServer();
        // server.url() below starts the server, so queuing before it is enough; a chunked body
        // carries no Content-Length, which downloadFile reports as a size of 0.
        server.enqueue(new MockResponse().setChunkedBody("apk bytes", 4));
        try {
            assertEquals("failure 文件size为0", download(server.url("/app.apk").toString()));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void unreachableServerFails() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        String url = server.url("/app.apk").toString();
        // Shutting down after taking the URL leaves its port with nothing listening, so the
        // connection fails and a network error is reported.
        server.shutdown();
        assertEquals("failure 网络错误！", download(url));
    }
}

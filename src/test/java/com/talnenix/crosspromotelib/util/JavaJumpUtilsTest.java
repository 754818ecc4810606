/*
 * Checks how JavaJumpUtils.startJavaJump follows a click link, reporting status 1 on success or 2
 * on failure, together with the last URL reached. Each test queues MockWebServer answers in order,
 * runs one jump, and counts the requests to see how far the chain went.
 */
package com.talnenix.crosspromotelib.util;

import static org.junit.Assert.assertEquals;

import com.talnenix.crosspromotelib.listener.JumpListenerImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class JavaJumpUtilsTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Runs startJavaJump and returns "status url" as reported to the listener. */
    private static String jump(String url) throws Exception {
        final BlockingQueue<String> done = new ArrayBlockingQueue<>(2);
        new JavaJumpUtils().startJavaJump(url, new JumpListenerImpl() {
            @Override
            public void onJumpDone(int status, String lastUrl) {
                done.add(status + " " + lastUrl);
            }
        });
        String result = done.poll(10, TimeUnit.SECONDS);
        // After the first report it waits 100 ms and requires the queue to be empty, so a second
        // onJumpDone fails the test.
        Thread.sleep(100);
        assertEquals("reported once", 0, done.size());
        return result;
    }

    private MockResponse redirect(int code, String path) {
        return new MockResponse().setResponseCode(code).setHeader("Location", server.url(path));
    }

    @Test
    public void emptyUrlFails() throws Exception {
        // An empty URL is reported as failure with an empty last URL.
        assertEquals("2 ", jump(""));
    }

    @Test
    public void apkUrlSucceedsWithoutRequest() throws Exception {
        String apk = server.url("/app.apk").toString();
        // A URL ending in .apk is reported as the target without being requested.
        assertEquals("1 " + apk, jump(apk));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void okAnswerSucceedsWithThatUrl() throws Exception {
        server.enqueue(new MockResponse());
        String url = server.url("/landing").toString();
        assertEquals("1 " + url, jump(url));
    }

    @Test
    public void redirectsAreFollowedThroughLocation() throws Exception {
        server.enqueue(redirect(301, "/b"));
        server.enqueue(redirect(302, "/c"));
        server.enqueue(redirect(307, "/d"));
        server.enqueue(new MockResponse());
        // 301, 302 and 307 are all followed through Location; the 200 ends the chain at /d after
        // four requests.
        assertEquals("1 " + server.url("/d"), jump(server.url("/a").toString()));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void redirectToAppStoreSucceedsWithoutOpeningIt() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "market://details?id=x"));
        assertEquals("1 market://details?id=x", jump(server.url("/click").toString()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void tooLongChainFailsAfterSevenRequests() throws Exception {
        for (int i = 0; i < 10; i++) server.enqueue(redirect(302, "/hop" + (i + 1)));
        // Ten hops are queued, but the jump gives up after seven requests, /hop0 to /hop6, and
        // reports failure with the seventh's Location, /hop7.
        assertEquals("2 " + server.url("/hop7"), jump(server.url("/hop0").toString()));
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void otherStatusFails() throws Exception {
        // Any other status, here 404, fails with the URL that returned it.
        server.enqueue(new MockResponse().setResponseCode(404));
        String url = server.url("/missing").toString();
        assertEquals("2 " + url, jump(url));
    }
}

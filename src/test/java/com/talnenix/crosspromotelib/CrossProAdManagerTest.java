/*
 * Runs CrossProAdManager end to end under Robolectric, with a MockWebServer standing in for every
 * remote party: the online-parameters endpoint that OnlineConfigAgent fetches, the icons, the
 * impression and download redirects, and the APK itself. setUp points the agent at the server
 * through a system property before it builds the activity. Each test starts with initCross and
 * then idles the main looper until the overlay shows. Every requested path is recorded, so the
 * tests can assert which tracking links were hit, and the kept rotation offset is read back from
 * SharedPreferences.
 */
package com.talnenix.crosspromotelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnenix.crosspromotelib.util.FileUtils;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CrossProAdManagerTest {
    /**
     * Body served at /app.apk; the tap test compares the saved file with it byte for byte.
     */
    private static final byte[] APK = "apk bytes".getBytes();

    private final MockWebServer server = new MockWebServer();
    /**
     * dispatch runs on the server's threads while the tests read this list, so a copy-on-write
     * list is used; paths keep their order of arrival.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Scheme, host and port of the running server; ad() and the redirect targets put it in front
     * of their paths.
     */
    private String base;
    private Activity activity;
    private CrossProAdManager manager;

    @Before
    public void setUp() throws Exception {
        final byte[] png = png(200, 100);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                requested.add(path);
                // The config answer carries cross_param as a string that is itself a JSON array of
                // the two ads, so it has to be parsed twice.
                if (path.equals("/config")) {
                    // late enough for initCross to have set its listener
                    return new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                            .setBody("{\"cross_param\":\"[" + ad(1) + "," + ad(2) + "]\"}");
                } else if (path.startsWith("/icon")) {
                    // Every icon is the 200 by 100 PNG built in setUp.
                    return new MockResponse().setBody(new Buffer().write(png));
                } else if (path.startsWith("/imp") && !path.endsWith("/landing")) {
                    // An impression link redirects once, to a /landing path under itself, so
                    // seeing /imp1/landing proves the redirect was followed; the endsWith check
                    // stops the redirect from looping.
                    return new MockResponse().setResponseCode(302).setHeader("Location", base + path + "/landing");
                } else if (path.startsWith("/download")) {
                    // Every download link redirects to the single /app.apk, so the file name comes
                    // from the final URL.
                    return new MockResponse().setResponseCode(302).setHeader("Location", base + "/app.apk");
                } else if (path.equals("/app.apk")) {
                    return new MockResponse().setBody(new Buffer().write(APK));
                }
                // Any other path, click links included, gets an empty 200.
                return new MockResponse();
            }
        });
        server.start();
        // server.url() waits on a lock that shutdown() holds, so dispatch() must not call it
        base = "http://" + server.getHostName() + ":" + server.getPort();
        // OnlineConfigAgent fetches from this address and fetches nothing when it is missing, so
        // it must be set before initCross; tearDown clears it again.
        System.setProperty(OnlineConfigAgent.URL_PROPERTY, server.url("/config").toString());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new CrossProAdManager();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(OnlineConfigAgent.URL_PROPERTY);
        server.shutdown();
    }

    private String ad(int n) {
        return "[\\\"" + base + "/icon" + n + ".png\\\",\\\"" + base + "/imp" + n
                + "\\\",\\\"" + base + "/click" + n + "\\\",\\\"" + base + "/download" + n
                + "\\\",\\\"com.example.app" + n + "\\\"]";
    }

    /**
     * Encodes a blank RGB image of the given size as PNG, so a test can check the decoded bitmap's
     * width.
     */
    private static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Runs pending main-looper work and then checks the condition, up to 500 times at 20 ms apart,
     * about ten seconds; background downloads move on during the sleeps.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The library's view ids are looked up by name at run time.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * -1 means no offset has been stored yet.
     */
    private int keptOffset() {
        return activity.getSharedPreferences(CrossConstans.SP_FILE_NAME, 0)
                .getInt(CrossConstans.SP_KEY_CROSS_PRE_OFFSET, -1);
    }

    /**
     * The ad overlay is taken to be the last child added to the content view.
     */
    private View overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Registers the package with Robolectric's package manager, so the app counts as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void showFirstAd() throws Exception {
        manager.initCross(activity);
        waitFor(() -> manager.crossShowState());
    }

    @Test
    public void showsFirstAdFromOnlineParameters() throws Exception {
        showFirstAd();
        final ImageView icon = overlay().findViewById(id("iv_adcross"));
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // The impression must be followed through its redirect, not just requested.
        waitFor(() -> requested.contains("/imp1/landing"));

        assertEquals(200, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        float density = activity.getResources().getDisplayMetrics().density;
        // The expected icon width is the screen width less 80 dp, converted with the same rounding
        // as DPUtils.dip2px; the height is half of it, which matches the 2:1 image.
        int width = activity.getResources().getDisplayMetrics().widthPixels - (int) (80 * density + 0.5f);
        assertEquals(width, icon.getLayoutParams().width);
        assertEquals(width / 2, icon.getLayoutParams().height);
        assertTrue(requested.contains("/imp1"));
        assertEquals(1, keptOffset());
    }

    @Test
    public void rotatesAdsAndSkipsInstalledApps() throws Exception {
        showFirstAd();
        // The refetched config equals the kept one, so no listener fires; ad 2 comes from the kept
        // parameters, and the offset is already 2 when initCross returns.
        manager.initCross(activity);
        assertEquals(2, keptOffset());
        waitFor(() -> requested.contains("/imp2"));

        install("com.example.app1");
        requested.clear();
        manager.initCross(activity);
        // Offset 2 lands on ad 1 again, which is installed and skipped, so ad 2 is shown and the
        // offset moves past both to 4, with no /imp1 request.
        assertEquals(4, keptOffset());
        waitFor(() -> requested.contains("/imp2"));
        assertFalse(requested.contains("/imp1"));

        install("com.example.app2");
        // Hiding first makes sure crossShowState reflects only the next initCross.
        manager.hideCross();
        manager.initCross(activity);
        assertFalse(manager.crossShowState());
        // With both apps installed nothing is shown and the offset is reset to 0.
        assertEquals(0, keptOffset());
    }

    @Test
    public void closeButtonAndHideCrossRemoveTheAd() throws Exception {
        showFirstAd();
        View shown = overlay();
        // The close button must remove the overlay, leaving a different last child in the content
        // view.
        shown.findViewById(id("iv_close")).performClick();
        assertFalse(manager.crossShowState());
        assertTrue(overlay() != shown);

        // An ad can be shown again after it was closed.
        manager.initCross(activity);
        assertTrue(manager.crossShowState());
        manager.hideCross();
        assertFalse(manager.crossShowState());
    }

    @Test
    public void tapDownloadsTheApkAndOpensTheInstaller() throws Exception {
        showFirstAd();
        overlay().findViewById(id("iv_adcross")).performClick();
        // The tap shows a toast and hides the ad at once, before the download ends.
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.crossShowState());

        // The installer intent is started after the download finishes, so the test polls for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The APK is handed out through the library's FileProvider as a content URI under the
        // download folder, with read permission granted to the installer.
        assertEquals("content://com.talnenix.crosspromotelib.fileprovider/download/app.apk", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file keeps the name from the redirected URL, app.apk, not from /download1.
        File apk = new File(FileUtils.getDownloadPath(activity), "app.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // The click link is reported as well, and the download link was requested before its
        // redirect to the APK.
        waitFor(() -> requested.contains("/click1"));
        assertTrue(requested.contains("/download1"));
    }
}

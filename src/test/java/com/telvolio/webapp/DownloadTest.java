/*
 * Exercises the app's download service and update check end to end, against a local HTTP server on
 * a free port and Robolectric's main looper. serve() starts the server and points config.updateUrl
 * at it. Tests trigger downloads from the JS bridge, a page download link or the update dialog,
 * then hand the started service intent to runService() and pump() the looper until notifications
 * or page callbacks appear. Notifications are found by their title, and saved files are read back
 * from the external storage folder named after the package.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.*;
import android.widget.TextView;

import com.sun.net.httpserver.*;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * serve() fills big with 40000 seeded random bytes, so the saved copy can be compared byte for
     * byte with small's five bytes.
     */
    private final byte[] big = new byte[40000], small = "hello".getBytes();
    /**
     * Holds back the second half of big.bin, or the cut-off handler's failure, until a test counts
     * it down, so a download can be seen midway.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Distinct window.cb scripts in arrival order, filled by pump().
     */
    private final List<String> js = new ArrayList<>();
    private HttpServer server;
    /**
     * query holds the raw query of the last .json request, written on the server thread and polled
     * by tests.
     */
    private String base, version, query;

    /** version.json, big.bin (half, the rest once released) and small for any other path. */
    private void serve(int versionCode) throws IOException {
        // Seed 7 makes the content the same on every run.
        new Random(7).nextBytes(big);
        // Port 0 takes any free port; base is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange e) throws IOException {
                String path = e.getRequestURI().getPath();
                boolean json = path.endsWith(".json"), held = path.equals("/big.bin");
                if (json) query = e.getRequestURI().getRawQuery();
                byte[] body = json ? version.getBytes("UTF-8") : held ? big : small;
                e.sendResponseHeaders(200, body.length);
                OutputStream out = e.getResponseBody();
                // For big.bin only the first 20000 of the declared 40000 bytes go out now. The
                // flush lets the client see progress that is still below 100.
                out.write(body, 0, held ? 20000 : body.length);
                out.flush();
                try {
                    // The remaining 20000 bytes are written only if the latch is released within 4
                    // seconds. Otherwise the exchange closes short of its declared length.
                    if (held && release.await(4, TimeUnit.SECONDS)) out.write(body, 20000, 20000);
                } catch (InterruptedException ignored) {
                }
                e.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // version is assigned after the handler is registered but read only per request, so its
        // apk url carries the real port.
        version = "{\"versionCode\":" + versionCode + ",\"versionName\":\"1.1\",\"url\":\"" + base + "/app-release.apk\",\"content\":\"修复问题\"}";
        config.updateUrl = base + "/version.json";
    }

    @After
    public void stopServer() {
        // server stays null in tests that never create one.
        if (server != null) server.stop(0);
    }

    /** Runs one due main-looper task (or waits), noting each page callback the app ran. */
    private void pump() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // With nothing due it sleeps 20 ms, so the server and service threads can post their
        // results.
        if (looper.isIdle()) Thread.sleep(20);
        else looper.runOneTask();
        String s = web().getLastEvaluatedJavascript();
        // Records a script only if it is a window.cb call that differs from the last one recorded.
        if (s != null && s.contains("window.cb(") && (js.isEmpty() || !s.equals(js.get(js.size() - 1)))) js.add(s);
    }

    private void runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadFileExcutorService.class.getName(), intent.getComponent().getClassName());
        // Builds the service from the intent the app started and delivers it with start id 1.
        Robolectric.buildService(DownloadFileExcutorService.class, intent).create().startCommand(0, 1);
    }

    private Bundle note(String file) {
        // Matches the notification whose title is the download prefix followed by the file's name.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (("正在下载-" + file).equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n.extras;
        return null;
    }

    private boolean ended(String file) {
        Bundle n = note(file);
        // A finished download shows the done text and has its progress maximum reset to 0.
        return n != null && "下载完成".equals(String.valueOf(n.getCharSequence(Notification.EXTRA_TEXT))) && n.getInt(Notification.EXTRA_PROGRESS_MAX) == 0;
    }

    private File saved(String file) {
        // Files land under external storage in a folder named after the package, keeping the last
        // segment of the URL's path.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/" + file);
    }

    @Test
    public void downloadFileSavesEachUrlWithItsNotificationAndCallsBack() throws Exception {
        serve(1);
        start();
        String bigUrl = base + "/big.bin", smallUrl = base + "/b.txt", off = "http://127.0.0.1:1/c.bin";
        // Four entries: a held big file, a non-URL, a port that refuses connections, and a small
        // file. Each must get its own callback, in this order.
        bridge().downloadFile("[\"" + bigUrl + "\",\"not-a-url\",\"" + off + "\",\"" + smallUrl + "\"]", "cb");
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10126, asked.requestCode);
        // Granted in the shadow before the result arrives, since the service writes to external
        // storage.
        shadowOf(app).grantPermissions(WRITE);
        main.onRequestPermissionsResult(10126, asked.requestedPermissions, new int[]{0});
        runService();
        for (int i = 0; i < 300 && (note("big.bin") == null || note("big.bin").getInt(Notification.EXTRA_PROGRESS) == 0); i++) pump();
        // Progress is counted out of 100 and must still be below 100 while the second half is held
        // back.
        assertEquals(100, note("big.bin").getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(note("big.bin").getInt(Notification.EXTRA_PROGRESS) < 100);
        release.countDown();
        for (int i = 0; i < 500 && js.size() < 4; i++) pump();
        // '1' marks a saved URL and '0' a failed one, followed by the URL exactly as given.
        String[] expected = {"'1','" + bigUrl, "'0','not-a-url", "'0','" + off, "'1','" + smallUrl};
        assertEquals(4, js.size());
        for (int i = 0; i < 4; i++) assertTrue(js.get(i), js.get(i).contains("window.cb(" + expected[i] + "')"));
        assertArrayEquals(big, Files.readAllBytes(saved("big.bin").toPath()));
        assertArrayEquals(small, Files.readAllBytes(saved("b.txt").toPath()));
        // Only the two successful downloads leave files in the folder.
        assertEquals(2, saved("").list().length);
        assertTrue(ended("big.bin") && ended("b.txt"));
    }

    @Test
    public void emptyUrlIsAnsweredWithItsEmptyValueInPlace() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        start();
        bridge().downloadFile("[\"\"]", "cb");
        runService();
        for (int i = 0; i < 300 && js.isEmpty(); i++) pump();
        // An empty entry is answered as failed, with the empty string passed back in the URL's
        // place.
        assertTrue(js.toString(), js.get(0).contains("window.cb('0','')"));
    }

    @Test
    public void switchedOffShowsItsToastAndADeniedPermissionWritesNothing() {
        // With jsDownloadFile off, the bridge only shows a toast and requests no permission.
        config.jsDownloadFile = false;
        start();
        bridge().downloadFile("[\"http://127.0.0.1:1/a.bin\"]", "cb");
        assertEquals("没有开启此功能!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
        config.jsDownloadFile = true;
        bridge().downloadFile("[\"http://127.0.0.1:1/a.bin\"]", "cb");
        assertEquals(10126, shadowOf(main).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED. No service starts, and the download folder is
        // never created.
        main.onRequestPermissionsResult(10126, new String[]{WRITE}, new int[]{-1});
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(saved("").exists());
    }

    @Test
    public void pageDownloadLinkGoesTheSameWay() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        serve(1);
        start();
        // Permission is granted beforehand, so the link goes straight to the same service the
        // bridge uses.
        web().getDownloadListener().onDownloadStart(base + "/b.txt", "UA", "attachment", "text/plain", 5);
        runService();
        for (int i = 0; i < 300 && !ended("b.txt"); i++) pump();
        assertTrue(ended("b.txt"));
        assertArrayEquals(small, Files.readAllBytes(saved("b.txt").toPath()));
    }

    @Test
    public void aDownloadCutOffEndsItsNotificationAsFailed() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", e -> {
            // A zero length declares a chunked body. Five bytes go out, then the handler waits for
            // the release and throws, dropping the connection mid-body.
            e.sendResponseHeaders(200, 0);
            e.getResponseBody().write(small);
            e.getResponseBody().flush();
            try {
                release.await(4, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            throw new IOException("connection lost");
        });
        server.start();
        start();
        web().getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort() + "/cut.bin", "UA", "attachment", "text/plain", 5);
        runService();
        for (int i = 0; i < 300 && note("cut.bin") == null; i++) pump();
        release.countDown();
        // Waits for the progress maximum to drop to 0, which ends the notification, then expects
        // the failure text.
        for (int i = 0; i < 300 && note("cut.bin").getInt(Notification.EXTRA_PROGRESS_MAX) > 0; i++) pump();
        assertEquals("下载失败", String.valueOf(note("cut.bin").getCharSequence(Notification.EXTRA_TEXT)));
    }

    private void firstPage() throws InterruptedException {
        // Fifteen rounds with no offer, then the local browser client reports the home page
        // finished and fifteen more rounds run. The offer must wait for that first page.
        for (int i = 0; i < 15; i++) pump();
        assertNull(offer());
        page().getLocalBrowser().localBrowserClient.onPageFinished(webView(), "https://www.example.com/");
        for (int i = 0; i < 15; i++) pump();
    }

    private static CustomDialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a CustomDialog that is showing counts as the update offer.
        return d instanceof CustomDialog && d.isShowing() ? (CustomDialog) d : null;
    }

    @Test
    public void newerVersionIsOfferedAfterTheFirstPageAndConfirmingDownloadsIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        serve(2);
        start();
        for (int i = 0; i < 300 && query == null; i++) pump();
        // The version check carries the home URL, percent-encoded, as its url parameter.
        assertEquals("url=https%3A%2F%2Fwww.example.com%2F", query);
        firstPage();
        // The served version code 2 is above the installed one, so the offer appears after the
        // first page, with the version name and the change text.
        for (int i = 0; i < 300 && offer() == null; i++) pump();
        String msg = ((TextView) offer().findViewById(R.id.tvDialogMsg)).getText().toString();
        assertTrue(msg, msg.contains("1.1") && msg.contains("修复问题"));
        // Confirming closes the dialog and starts the download service for the apk url. The
        // server's catch-all path answers it with small.
        offer().findViewById(R.id.btnDialogOk).performClick();
        assertNull(offer());
        runService();
        for (int i = 0; i < 300 && !ended("app-release.apk"); i++) pump();
        assertTrue(ended("app-release.apk"));
        assertArrayEquals(small, Files.readAllBytes(saved("app-release.apk").toPath()));
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        serve(1);
        start();
        for (int i = 0; i < 300 && query == null; i++) pump();
        firstPage();
        assertNull(offer());
    }

    @Test
    public void noAnswerShowsNothingAndTheAppRunsOn() throws Exception {
        // Port 1 refuses the connection, so the check fails. The app must show no offer and must
        // not finish.
        config.updateUrl = "http://127.0.0.1:1/version.json";
        start();
        firstPage();
        assertNull(offer());
        assertFalse(main.isFinishing());
    }
}

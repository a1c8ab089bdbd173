/*
 * Robolectric tests of the page bridge's media calls: image viewer, video player, location
 * callbacks and screenshot listening. Each test starts the main screen, calls bridge methods the
 * way page script would, idles the looper, then reads either the next activity started from the
 * shadow or the last script sent to the WebView. viewer() turns a queued viewer intent into a live
 * ViewPagerActivity so its page, indicator, title and orientation can be checked, and newImage
 * fakes the media store saving a picture so the screenshot observer fires.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jsyh.video.VideoActivity;
import com.telvolio.webapp.activity.ViewPagerActivity;
import com.telvolio.webapp.browser.JavaScriptUtils;
import com.telvolio.webapp.commons.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {
    private static final String A = "https://www.example.com/a.png", B = "https://www.example.com/b.png";

    private ViewPagerActivity viewer() {
        // Consumes the queued start, so a later null check sees only what came after it.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), sent.getComponent().getClassName());
        // setup() runs create, start and resume, so the viewer's fields are filled from the
        // intent.
        return Robolectric.buildActivity(ViewPagerActivity.class, sent).setup().get();
    }

    private static void assertPage(ViewPagerActivity v, int page, String indicator, String title) {
        assertEquals(page, v.viewPager.getCurrentItem());
        assertEquals(indicator, v.indicator.getText().toString());
        // A null title means the title view must be hidden.
        assertEquals(title == null ? View.GONE : View.VISIBLE, v.titleView.getVisibility());
        if (title != null) assertEquals(title, v.titleView.getText().toString());
    }

    @Test
    public void pageImageClickAndShowImagesOpenTheViewerAtTheImageWithTitlesAndOrientation() {
        start();
        // Finishing a page injects the image-click script that the gathering calls below answer.
        page().getLocalBrowser().localBrowserClient.onPageFinished(webView(), "https://www.example.com/");
        idle();
        assertTrue(lastJs().contains("bslImgClick"));
        bridge().readImageUrl(A); // the gathering script, once per bslImgClick image
        bridge().readImageUrl(B);
        bridge().readImageUrl("https://www.example.com/c.png");
        // The hit test says an image is under the finger, so openImage opens the viewer.
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, B));
        bridge().openImage(B);
        idle();
        ViewPagerActivity v = viewer();
        // B is the second of three gathered images: page index 1, indicator "2/3", no title.
        assertPage(v, 1, "2/3", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());

        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, B));
        bridge().openImage(B); // not an image under the finger
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Orientation "2" gives landscape; titles follow the page shown.
        bridge().showImages(new String[]{A, B}, new String[]{"第一张", "第二张"}, "2");
        idle();
        v = viewer();
        assertPage(v, 0, "1/2", "第一张");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, v.getRequestedOrientation());
        // Changing page updates both the indicator and the title.
        v.viewPager.setCurrentItem(1);
        assertPage(v, 1, "2/2", "第二张");
        bridge().showImages(new String[]{A}, new String[]{"t"}, "9"); // out of range: portrait
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer().getRequestedOrientation());
    }

    @Test
    public void openVideoPlaysTheUrlOnceAtATimeAndClosingClearsTheFlag() {
        // With video interception on, full progress injects the script that routes the page's
        // video to openVideo.
        config.interceptVideo = true;
        start();
        page().getLocalBrowser().getLocalBrowserChromeClient().onProgressChanged(webView(), 100);
        assertEquals(JavaScriptUtils.videoJS, lastJs()); // the page's <video> plays through openVideo
        String url = "https://www.example.com/v.mp4";
        bridge().openVideo(url, "宣传片");
        idle();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2000, sent.requestCode);
        assertEquals("com.jsyh.video.VideoActivity", sent.intent.getComponent().getClassName());
        assertEquals(url, sent.intent.getStringExtra("url"));
        assertEquals("宣传片", sent.intent.getStringExtra("title"));
        // A second open while the first video is still up starts nothing.
        bridge().openVideo("https://www.example.com/other.mp4", "x");
        idle();
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // The player is built from the same intent, so it shows the URL and title it was sent.
        ActivityController<VideoActivity> vc = Robolectric.buildActivity(VideoActivity.class, sent.intent).setup();
        VideoActivity player = vc.get();
        assertEquals(url, player.player.jzDataSource.getCurrentUrl().toString());
        assertEquals("宣传片", player.player.titleTextView.getText().toString());
        assertEquals(Jzvd.STATE_PREPARING, player.player.state);
        player.player.backButton.performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        vc.pause().stop().destroy();
        // Returning the result to the main screen clears Constants.js_data, which lets a new video
        // open.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertNull(Constants.js_data);
        bridge().openVideo(url, "宣传片");
        idle();
        assertEquals(2000, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Feeds a simulated GPS fix with the given position and time.
     */
    private void fix(double lat, double lng, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private String answered() {
        String js = lastJs();
        assertTrue(js, js.startsWith("javascript:onLoc('") && js.endsWith("')"));
        // "javascript:onLoc('" is 18 characters and the closing "')" is 2, so the substring is the
        // JSON object handed to the callback.
        Map<?, ?> m = new Gson().fromJson(js.substring(18, js.length() - 2), Map.class);
        return m.get("Latitude") + "," + m.get("Longitude");
    }

    private static void waitSeconds(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void getLocationAsksPermissionThenAnswersOnceOrEveryIntervalUntilCancelled() {
        // The fix exists before start, so it is the first answer once permission comes.
        fix(30.5, 114.25, 1000);
        start();
        bridge().getLocation(0, "onLoc");
        idle();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, req.requestedPermissions[0]);
        // Before the grant the callback is not called.
        assertFalse(String.valueOf(lastJs()).contains("onLoc"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the low 16 bits of the request code are compared.
        assertEquals(130, req.requestCode & 0xffff);
        assertEquals("30.5,114.25", answered());
        fix(31.0, 115.0, 2000);
        // Interval 0 answers once: the later fix is never sent.
        waitSeconds(10); // time 0: answered once only
        assertEquals("30.5,114.25", answered());

        // A positive interval answers at once with the latest fix and again every 5 s.
        bridge().getLocation(5, "onLoc");
        idle();
        assertEquals("31.0,115.0", answered());
        fix(32.0, 116.0, 3000);
        waitSeconds(5);
        assertEquals("32.0,116.0", answered());
        bridge().getLocation(5, "onLoc"); // asked again: the new request replaces the old
        idle();
        // -1 cancels, so the fix after it is never sent.
        bridge().getLocation(-1, "onLoc");
        idle();
        fix(33.0, 117.0, 4000);
        waitSeconds(10);
        assertEquals("32.0,116.0", answered());
    }

    /**
     * Rising DATE_ADDED values make each inserted picture the newest in the store.
     */
    private long added = 2000000000L;

    // the media store gets a new picture (as the system saves it) and tells its observers; returns the file path
    private String newImage(ContentResolver resolver, String dir, String name) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
        // Insert, then date, then notifyChange, so observers see a complete row.
        Uri row = resolver.insert(images, v);
        v = new ContentValues();
        v.put(MediaStore.Images.Media.DATE_ADDED, added++);
        resolver.update(row, v, null, null);
        resolver.notifyChange(images, null);
        idle();
        // The DATA column holds the file path that the callback is expected to send.
        Cursor c = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    @Test
    public void captureListenerSendsNewScreenCapturePathsAfterStoragePermissionAndNothingWhenOff() {
        start();
        ContentResolver resolver = main.getContentResolver();
        bridge().screenshortLinstener(true, "onShot");
        idle();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        // Turning listening on first asks for storage permission, request code 125.
        assertEquals(125, req.requestCode & 0xffff);
        // Saved before the grant, this screenshot is never reported.
        newImage(resolver, "Pictures/Screenshots/", "Screenshot_0.png");
        assertFalse(String.valueOf(lastJs()).contains("onShot")); // not listening before the grant
        shadowOf(app).grantPermissions(req.requestedPermissions);
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.pause().resume(); // listening goes on, by one observer

        String shot = newImage(resolver, "Pictures/Screenshots/", "Screenshot_1.png");
        // Only pictures under the screenshots folder are sent to the callback; the camera photo
        // below leaves the last script unchanged.
        assertTrue(shot, shot.contains("/Pictures/Screenshots/Screenshot_1"));
        String js = lastJs();
        assertTrue(js, js.contains("window.onShot('" + shot + "')"));
        newImage(resolver, "DCIM/Camera/", "IMG_2.jpg"); // a photo, not a screenshot
        assertEquals(js, lastJs());

        bridge().screenshortLinstener(false, "onShot");
        idle();
        // Turning listening off removes the observer, so later screenshots send nothing.
        assertTrue(shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        newImage(resolver, "Pictures/Screenshots/", "Screenshot_3.png");
        assertEquals(js, lastJs());

        // With the setting off, a request shows a toast instead of listening.
        config.isJsScreenshot = false;
        bridge().screenshortLinstener(true, "onShot");
        idle();
        assertEquals("您没开启此功能", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Tests QR scanning and decoding: scanning from the drawer item and from the page bridge, camera
 * and storage permission handling, the switched-off feature, and decoding a long-pressed page
 * image. scan() feeds CaptureActivity preview frames through the camera shadow, first blank ones
 * and then ones holding a generated QR code, until the activity finishes, and then passes its
 * result back to the main activity. Decoding runs off the main thread, so helpers alternate a
 * short sleep with idle() and poll until the expected URL, dialog or toast shows up.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.CaptureActivity;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make Bitmap pixel writes, PNG encoding and image decoding real, which png() and
 * the long-press decode test depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest extends AppTest {
    static final String URL = "https://www.example.com/qr?id=7";
    static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The sleep gives the background decoder time to work, and idle() then runs whatever it posted
     * to the main looper.
     */
    static void pause() throws InterruptedException {
        Thread.sleep(20);
        idle();
    }

    static BitMatrix qr(String text) throws Exception {
        // The 300 by 300 size matches the square drawn into camera frames and the bitmap in png().
        // The UTF-8 hint keeps non-ASCII text intact through encoding.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    /** The scan screen main opened gets camera frames (640x480 NV21), blank then holding text; its result goes to main. */
    private void scan(String text) throws Exception {
        IntentForResult req = openedScan();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, req.intent).setup().get();
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane, so
        // 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Five all-zero frames contain no code, so the capture screen must still be open
        // afterwards.
        for (int i = 0; i < 5; i++, pause()) shadowOf(capture.getCamera()).invokePreviewCallback(frame.clone());
        assertFalse(capture.isFinishing());
        BitMatrix m = qr(text);
        // Only the luminance plane is written: the 300-pixel code sits centred at x 170..469 and y
        // 90..389, because (640-300)/2 = 170 and (480-300)/2 = 90. Dark modules are 0 and
        // everything else is 255.
        for (int y = 0; y < 480; y++) for (int x = 0; x < 640; x++)
            frame[y * 640 + x] = (byte) (x >= 170 && y >= 90 && x < 470 && y < 390 && m.get(x - 170, y - 90) ? 0 : 255);
        // Frames are fed for up to 300 rounds and stop as soon as the capture screen finishes.
        for (int i = 0; i < 300 && !capture.isFinishing(); i++, pause()) shadowOf(capture.getCamera()).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The result is handed back with the same request intent, so the main activity treats it
        // as the answer to its own request.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        idle();
    }

    private IntentForResult openedScan() {
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), req.intent.getComponent().getClassName());
        // Both scan paths must open the capture screen with request code 1000.
        assertEquals(1000, req.requestCode);
        return req;
    }

    private void functionOne() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ListView drawer = main.findViewById(R.id.listView);
        // Position 2 is passed both as the position and as the row id.
        drawer.performItemClick(drawer, 2, 2); // 扫一扫, function 1
        idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing CustomDialog counts. Its message view holds the text that was shown.
        assertTrue(d instanceof CustomDialog && d.isShowing());
        return ((TextView) d.findViewById(R.id.tvDialogMsg)).getText().toString();
    }

    @Test
    public void functionOneScansAUrlIntoTheCurrentTab() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        start();
        functionOne();
        scan(URL);
        assertEquals(URL, web().getLastLoadedUrl());
    }

    @Test
    public void bridgeQrcoderSendsTheTextToTheCallbackOrShowsIt() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        start();
        bridge().qrcoder("0", "onScan");
        scan("卡号 'A1'");
        // In mode "0" the scanned text is loaded as a javascript: call, with its single quotes
        // escaped as \' so the string literal stays intact.
        assertEquals("javascript:onScan('卡号 \\'A1\\'')", web().getLastLoadedUrl());
        bridge().qrcoder("1", "onScan");
        scan("会员卡 8866");
        // In mode "1" the scanned text is shown in a dialog instead.
        assertEquals("会员卡 8866", dialogText());
    }

    @Test
    public void withoutPermissionTheRequestComesFirstThenTheSettingsPrompt() throws Exception {
        start();
        bridge().qrcoder("0", "onScan");
        // The permission request is recorded as an activity started for result with code 110, and
        // it asks for camera and storage together.
        assertEquals(110, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(PERMS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(PERMS);
        // Both permissions are reported as granted (0), after which the scan screen opens carrying
        // the page callback name.
        main.onRequestPermissionsResult(110, PERMS, new int[]{0, 0});
        idle();
        assertEquals("onScan", openedScan().intent.getStringExtra("callback"));

        // Once the permission has been asked for and camera access is refused, a second call shows
        // a prompt instead of asking again. Its positive button opens the app's system settings
        // with code 1100.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        bridge().qrcoder("0", "onScan");
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要您开启相机权限!", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(1100, settings.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Even a cancelled return from settings leads to the scan screen, because the camera is
        // granted by then.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        openedScan();
    }

    @Test
    public void storageGrantedEarlierThenScanAsksForTheCamera() {
        // With the saved storage flag and storage already granted, only the camera is requested.
        SPUtils.put(app, Constants.permission_storage_key, "1");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        bridge().qrcoder("0", "onScan");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void scanningSwitchedOffShowsItsToast() {
        // With scanning off, both the bridge call and the drawer item only show a toast and start
        // no activity.
        config.isQRCode = false;
        shadowOf(app).grantPermissions(PERMS);
        start();
        bridge().qrcoder("0", "onScan");
        assertEquals("您没有开通扫一扫功能哦!", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        functionOne();
        assertEquals("您没有开通扫一扫功能哦!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    private String png(String name, String text) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The solid background is left as it is when text is null, so that image holds no code and
        // decoding must fail.
        bmp.eraseColor(Color.rgb(200, 60, 60));
        BitMatrix m = text == null ? null : qr(text);
        for (int y = 0; m != null && y < 300; y++) for (int x = 0; x < 300; x++) bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + f.getPath();
    }

    private void decodeLongPressed(String image) {
        web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The listener must consume the long click. The qrCode entry of the dialog it shows then
        // starts decoding.
        assertTrue(web().getOnLongClickListener().onLongClick(webView()));
        ShadowDialog.getLatestDialog().findViewById(R.id.qrCode).performClick();
    }

    @Test
    public void longPressDecodeQrLoadsOrShowsTheTextOrToastsTheFailure() throws Exception {
        // Storage is granted before start because the long-pressed image is read from a file.
        config.isPay = false;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        decodeLongPressed(png("url.png", URL));
        // Decoding is asynchronous, so each case polls up to 300 rounds for its outcome: a URL is
        // loaded, other text appears in a CustomDialog, and an image without a code shows a
        // failure toast.
        for (int i = 0; i < 300 && !URL.equals(web().getLastLoadedUrl()); i++) pause();
        assertEquals(URL, web().getLastLoadedUrl());

        decodeLongPressed(png("text.png", "会员卡 8866"));
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof CustomDialog); i++) pause();
        assertEquals("会员卡 8866", dialogText());

        ShadowToast.reset();
        decodeLongPressed(png("plain.png", null));
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) pause();
        assertEquals("二维码识别失败", ShadowToast.getTextOfLatestToast());
    }
}

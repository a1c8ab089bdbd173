/*
 * Tests the share features that the page calls through the bridge: the share sheet, direct sharing
 * to each platform, image and screenshot sharing that depends on storage permission, and
 * multi-image sharing. The SDK classes Tencent, WXAPIFactory, WeiboShareSDK, SsoHandler and
 * PayTask record requests in static lists that are cleared before each test. The tests answer
 * those requests through the same classes, and called() then waits for the page callback to
 * receive the expected result code. Images come from a local HttpServer that serve() starts and
 * the @After method stops, and every request path it receives is logged in hits.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.*;
import com.telvolio.kbreqrp.R;
import com.telvolio.kbreqrp.wxapi.*;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.dialog.ShareDialog;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTest {
    /**
     * The image bytes the server returns; every downloaded copy the SDKs receive must match them
     * byte for byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACgAAAAoCAIAAAADnC86AAAAL0lEQVR42u3NMQ0AAAgDsGmZfymIwgQJT5P+zbQvIhaLxWKxWCwWi8VisVgsFt9ZN3qkW6l0HmEAAAAASUVORK5CYII=");
    static final String PAGE = "https://www.example.com/a", WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Synchronised because the server's handler appends from its own thread while the test thread
     * reads.
     */
    static final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    static HttpServer server;

    /** Local web server answering path, body (bytes or UTF-8 text), path, body... (404 otherwise); returns its address. */
    static String serve(Object... routes) throws IOException {
        final Map<String, byte[]> bodies = new HashMap<>();
        for (int i = 0; i < routes.length; i += 2) {
            // Routes come in pairs. A byte array is sent as-is, and any other value is sent as its
            // UTF-8 text.
            bodies.put((String) routes[i], routes[i + 1] instanceof byte[] ? (byte[]) routes[i + 1] : routes[i + 1].toString().getBytes("UTF-8"));
        }
        // Port 0 lets the system pick a free port, which the returned address then includes.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The full request URI, query included, is logged before the lookup, so missed
                // paths are logged too.
                hits.add(ex.getRequestURI().toString());
                byte[] body = bodies.get(ex.getRequestURI().getPath());
                // A length of -1 sends a 404 with no body.
                ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) ex.getResponseBody().write(body);
                ex.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void resetSdks() {
        Tencent.requests.clear();
        WXAPIFactory.requests.clear();
        WeiboShareSDK.requests.clear();
        SsoHandler.requests.clear();
        PayTask.orders.clear();
        hits.clear();
    }

    static void stopServer() {
        // Setting the field to null also makes a second stop harmless.
        if (server != null) server.stop(0);
        server = null;
    }

    static void pump() throws InterruptedException {
        Thread.sleep(20);
        idle();
    }

    /**
     * Adds the package to the shadow package manager, so the app sees that client as installed.
     */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Before
    public void freshSdks() {
        resetSdks();
    }

    @After
    public void stop() {
        stopServer();
    }

    /** Waits until the page's callback fn is called with arg. */
    private void called(String fn, String arg) throws Exception {
        String js = "window." + fn + "('" + arg + "')";
        // String.valueOf turns a null lastJs() into "null", so polling can start before any
        // JavaScript has run. It waits up to 500 rounds.
        for (int i = 0; i < 500 && !String.valueOf(lastJs()).contains(js); i++) pump();
        assertTrue(lastJs(), String.valueOf(lastJs()).contains(js));
    }

    /** Waits until a stand-in holds n requests. */
    private static void await(List<?> requests, int n) throws Exception {
        for (int i = 0; i < 500 && requests.size() < n; i++) pump();
        assertEquals(n, requests.size());
    }

    private static SendMessageToWX.Req awaitWx(int n) throws Exception {
        await(WXAPIFactory.requests, n);
        return (SendMessageToWX.Req) WXAPIFactory.lastRequest();
    }

    /** WeChat's answer, as WeChat starts the app's answer screen with it. */
    static void wxAnswer(BaseResp resp) {
        // The answer intent starts WXEntryActivity directly, and the activity passes the answer on
        // to the page callback.
        Robolectric.buildActivity(WXEntryActivity.class, WXAPIFactory.answer(RuntimeEnvironment.getApplication(), resp)).setup();
    }

    private static void wxAnswer(int code) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = code;
        wxAnswer(resp);
    }

    private void share(String platform, String image, String callback) {
        // With a platform named, sharing skips the sheet, so no ShareDialog may be showing
        // afterwards.
        bridge().share("{\"title\":\"T\",\"content\":\"C\",\"targetUrl\":\"" + PAGE + "\",\"imageurl\":\"" + image
                + "\",\"platform\":\"" + platform + "\",\"callbackMethod\":\"" + callback + "\"}");
        idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    private static Bundle qq(String action) {
        assertEquals(action, Tencent.lastRequest().action);
        return Tencent.lastRequest().params;
    }

    private static void assertFile(String path) throws IOException {
        assertArrayEquals(PNG, Files.readAllBytes(new File(path).toPath()));
    }

    /** Tile i of the shown share sheet, checked by its name. */
    private static View tile(int i, String name) throws Exception {
        // The sheet can appear after background work, so the latest dialog is polled first. It
        // must then hold six tiles, and tile i must carry the expected label.
        for (int n = 0; n < 500 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); n++) pump();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ShareDialog && d.isShowing());
        RecyclerView rv = d.findViewById(R.id.mRlv);
        View tile = rv.findViewHolderForAdapterPosition(i).itemView;
        assertEquals(name, ((TextView) tile.findViewById(R.id.mTvShareName)).getText().toString());
        assertEquals(6, rv.getAdapter().getItemCount());
        return tile;
    }

    @Test
    public void sheetShowsConfiguredPlatformsAndCopyPutsPageUrlOnClipboard() throws Exception {
        start();
        // With no target URL given, copy puts the address shown as expected here on the clipboard
        // and closes the sheet.
        bridge().share("{\"title\":\"T\",\"content\":\"C\"}");
        String[] names = {"发送给朋友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博"};
        for (int i = 0; i < names.length; i++) tile(i, names[i]);
        tile(5, "复制当前链接").performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.example.com/", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((WebJsToNative) web().getJavascriptInterface("webToNavite")).onWebShareInfo("Spring sale", "C", PAGE + ".png");
        idle();
        tile(2, "QQ好友").performClick();
        assertEquals("Spring sale", qq("shareToQQ").getString("title"));

        // After the screen is rebuilt and PAGE is loaded, copy gives PAGE, so the copied link
        // follows what the WebView shows now.
        controller.pause().stop().destroy(); // the screen is built anew, as on rotation
        start();
        webView().loadUrl(PAGE);
        bridge().share("{\"title\":\"T\",\"content\":\"C\"}");
        idle();
        tile(5, "复制当前链接").performClick();
        assertEquals(PAGE, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void shareRejectsEmptyOrMalformedDataAndSwitchedOffShowsTip() {
        start();
        // Pairs of input and expected toast: missing content, empty title and malformed JSON are
        // each rejected with their own message.
        String[] cases = {"{\"title\":\"T\"}", "分享内容不能为空！", "{\"title\":\"\",\"content\":\"C\"}", "分享标题不能为空！", "{title:", "分享数据格式错误！"};
        for (int i = 0; i < cases.length; i += 2) {
            bridge().share(cases[i]);
            idle();
            assertEquals(cases[i + 1], ShadowToast.getTextOfLatestToast());
        }
        // With both share switches off, share and shareImage only show the share_tip toast, with
        // no sheet and no QQ request.
        config.isShare = false;
        config.isShareByPlatform = false;
        bridge().share("{\"title\":\"T\",\"content\":\"C\"}");
        idle();
        assertEquals(app.getString(R.string.share_tip), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        bridge().shareImage("{\"imageurl\":\"" + PAGE + "\"}");
        assertEquals(app.getString(R.string.share_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(Tencent.requests.isEmpty());
    }

    @Test
    public void linkShareGoesStraightToEachPlatformAndItsAnswerReachesCallback() throws Exception {
        String img = serve("/img.png", PNG) + "/img.png";
        install("com.sina.weibo");
        start();
        share("qq", img, "qqCb");
        Bundle p = qq("shareToQQ");
        assertEquals(1, p.getInt("req_type"));
        // Concatenating the fields checks them all in a single assertion. The QQ link share uses
        // req_type 1.
        assertEquals(PAGE + img + "TC", p.getString("targetUrl") + p.getString("imageUrl") + p.getString("title") + p.getString("summary"));
        // A ret of 0 reaches the callback as "1", and a cancel as "0".
        Tencent.answer("{\"ret\":0}");
        called("qqCb", "1");
        // An upper-case "QZONE" is accepted, and it goes through shareToQQ with cflag 1 rather
        // than a separate publish call.
        share("QZONE", "", "qzCb");
        assertEquals(1, qq("shareToQQ").getInt("cflag"));
        Tencent.answerCancel();
        called("qzCb", "0");

        share("weixin", img, "wxCb");
        SendMessageToWX.Req req = awaitWx(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(PAGE + "TC", ((WXWebpageObject) req.message.mediaObject).webpageUrl + req.message.title + req.message.description);
        // The thumbnail is downloaded from the local server before the WeChat request is sent.
        assertTrue(hits.contains("/img.png") && req.message.thumbData.length > 0);
        wxAnswer(0);
        called("wxCb", "1");
        share("weixin_timeline", "", "tlCb");
        req = awaitWx(2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // WeChat errCode 0 reaches the page as "1", and -2 as "0".
        wxAnswer(-2);
        called("tlCb", "0");

        share("sina", "", "wbCb");
        // Weibo gets the page as the action URL and the content as text; the client package was
        // installed at the start of the test.
        SendMultiMessageToWeiboRequest wb = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest();
        assertEquals(PAGE + "C", wb.multiMessage.mediaObject.actionUrl + wb.multiMessage.textObject.text);
        // The Weibo answer comes back through a new intent, and its code 2 reaches the callback
        // unchanged.
        controller.newIntent(WeiboShareSDK.answer(2, "failed"));
        called("wbCb", "2");
    }

    @Test
    public void shareImageAsksForStorageThenDownloadsAndSharesTheFile() throws Exception {
        String img = serve("/img.png", PNG) + "/img.png";
        start();
        bridge().shareImage("{\"imageurl\":\"\"}");
        assertEquals("分享图片不能为空！", ShadowToast.getTextOfLatestToast());
        bridge().shareImage("{\"title\":\"T\",\"content\":\"C\",\"imageurl\":\"" + img + "\",\"callbackMethod\":\"imgCb\"}");
        idle();
        // Storage is requested with code 1231, and no sheet shows until it is granted.
        assertEquals(1231, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        shadowOf(app).grantPermissions(WRITE);
        main.onRequestPermissionsResult(1231, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        tile(3, "QQ空间").performClick();
        // An image shared to QZone goes through publishToQzone with req_type 3. Its first image
        // path must be a local file holding the served bytes.
        Bundle p = qq("publishToQzone");
        assertEquals(3, p.getInt("req_type"));
        assertFile(p.getStringArrayList("imageUrl").get(0));
        Tencent.answer("{\"ret\":0}");
        called("imgCb", "1");
    }

    @Test
    public void shareCutImageAfterDeniedStorageGoesThroughSettingsThenSharesScreenshot() throws Exception {
        start();
        // A 320 by 400 frame gives the screenshot an area to capture.
        webView().setRight(320); // Robolectric's WebView takes no frame from layout
        webView().setBottom(400);
        String json = "{\"title\":\"T\",\"content\":\"C\",\"platform\":\"weixin\",\"callbackMethod\":\"cutCb\"}";
        bridge().shareCutImage(json);
        idle();
        // The first request uses code 123 and is denied. The next call shows a prompt instead, and
        // its positive button opens the app details settings.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(123, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        bridge().shareCutImage(json);
        idle();
        // Older started activities are dropped, so the next started activity is the settings
        // screen.
        shadowOf(main).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        pump();
        // Nothing reaches WeChat while storage is still missing.
        assertTrue(WXAPIFactory.requests.isEmpty());
        shadowOf(app).grantPermissions(WRITE);
        // Coming back from settings with storage granted sends the screenshot to WeChat as image
        // data.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        SendMessageToWX.Req req = awaitWx(1);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        wxAnswer(0);
        called("cutCb", "1");
    }

    @Test
    public void imageByPlatformAndMultiImageDownloadFirstThenShare() throws Exception {
        String img = serve("/img.png", PNG) + "/img.png";
        install("com.sina.weibo");
        StrictMode.enableDeathOnFileUriExposure(); // as Android starts an app that targets SDK 24 or later
        app.onCreate();
        start();
        bridge().shareImageByPlatform("qq", img, "qqImg");
        await(Tencent.requests, 1);
        Bundle p = qq("shareToQQ");
        // A QQ image share uses req_type 5 with a downloaded local file. A UiError reaches the
        // callback as "0".
        assertEquals(5, p.getInt("req_type"));
        assertFile(p.getString("imageLocalUrl"));
        Tencent.answerError(new UiError(-6, "err", ""));
        called("qqImg", "0");

        bridge().shareImageByPlatform("sina", img, "wbImg");
        await(WeiboShareSDK.requests, 1);
        assertFile(((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest()).multiMessage.imageObject.imagePath);

        String bad = "图片地址有误，请重新尝试！";
        // A path the server answers with 404 shows the bad-address toast and makes no further QQ
        // request, so the count stays at 1.
        bridge().shareImageByPlatform("qq", img + ".missing", "qqImg");
        for (int i = 0; i < 500 && !bad.equals(ShadowToast.getTextOfLatestToast()); i++) pump();
        assertEquals(bad, ShadowToast.getTextOfLatestToast());
        assertEquals(1, Tencent.requests.size());

        shadowOf(main).clearNextStartedActivities();
        // All three images are downloaded before one ACTION_SEND_MULTIPLE intent goes to the
        // com.tencent.mm package. It carries the description in the Kdescription extra and one
        // clip item per image.
        bridge().shareMultiImage(img + "," + img + "," + img, "描述");
        for (int i = 0; i < 500 && shadowOf(main).peekNextStartedActivity() == null; i++) pump();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " com.tencent.mm 描述", send.getAction() + " " + send.getComponent().getPackageName() + " " + send.getStringExtra("Kdescription"));
        assertEquals(3, send.getClipData().getItemCount());
    }
}

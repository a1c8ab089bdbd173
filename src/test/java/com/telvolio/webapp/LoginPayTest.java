/*
 * Checks sign-in through QQ, WeChat and Weibo, and payment through Alipay and WeChat, as driven
 * from the page's JS bridge. The SDK classes used here expose recording hooks (requests,
 * lastRequest, answer, orders), so tests can see each request and answer it themselves. Web API
 * calls go to a local server from serve() or to an OkHttp interceptor. Results reach the page
 * either as a JSON string passed to the named callback or, for forwardurl, as a page load.
 * resetSdks() runs before each test; stopServer() and clearing RetrofitManager's singleton run
 * after, so recorded requests and swapped clients don't carry over.
 */
package com.telvolio.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telvolio.kbreqrp.wxapi.WXPayEntryActivity;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.utils.RetrofitManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Collections;

import okhttp3.*;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.telvolio.webapp.ShareTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginPayTest extends AppTest {
    /**
     * Keys of the user JSON in the order assertUser takes its values. The WeChat and Weibo checks
     * pass six values, leaving unionid unchecked.
     */
    private static final String[] USER = {"nickname", "sex", "head_imgurl", "city", "access_token", "openid", "unionid"};

    @Before
    public void freshSdks() {
        resetSdks();
    }

    @After
    public void stop() throws Exception {
        stopServer();
        // RetrofitManager keeps a static instance. Clearing it drops the client qqWebApi swapped
        // in.
        setStatic(RetrofitManager.class, "instance", null);
    }

    /** QQ's web API (unreachable here) answers each request with body. */
    private static void qqWebApi(final String body) throws Exception {
        Field retrofit = RetrofitManager.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // Replaces the singleton's retrofit with a copy whose OkHttp interceptor answers every
        // request with 200 and the given body, never touching the network.
        retrofit.set(RetrofitManager.getInstance(), RetrofitManager.getInstance().getRetrofit().newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(null, body)).build()).build()).build());
    }

    /** QQ grants the sign-in; the app asks for the user's profile next. */
    private static void qqGrant(String token) throws Exception {
        Tencent.answer(token);
        // Pumps until the app, having received the token, asks the QQ SDK for get_user_info.
        for (int i = 0; i < 500 && !"get_user_info".equals(Tencent.lastRequest().action); i++) pump();
        assertEquals("get_user_info", Tencent.lastRequest().action);
    }

    private void login(String platform) {
        ShadowToast.reset();
        bridge().login("{\"platform\":\"" + platform + "\",\"callbackMethod\":\"lcb\"}");
        idle();
    }

    /** The JSON the page's lcb got last (waits for it). */
    private JSONObject result() throws Exception {
        for (int i = 0; i < 500 && !String.valueOf(lastJs()).contains("window.lcb"); i++) pump();
        // Takes the text after window.lcb(' (12 characters) up to the next ') and undoes the
        // escaping of quotes and backslashes before parsing.
        String js = lastJs(), s = js.substring(js.indexOf("window.lcb('") + 12);
        return new JSONObject(s.substring(0, s.indexOf("')")).replace("\\'", "'").replace("\\\\", "\\"));
    }

    private void assertUser(String... values) throws Exception {
        JSONObject u = result();
        // Compares only as many fields as values given.
        for (int i = 0; i < values.length; i++) assertEquals(values[i], u.getString(USER[i]));
    }

    private void assertError(String message) throws Exception {
        // The error must appear both as a toast and in the callback's error field.
        idle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(message, result().getString("error"));
    }

    @Test
    public void qqLoginSendsUserToCallbackOrForwardUrlAndCancelAsError() throws Exception {
        start();
        String token = "{\"ret\":0,\"openid\":\"OID\",\"access_token\":\"TOK\",\"expires_in\":\"7776000\"}";
        String user = "{\"ret\":0,\"nickname\":\"小明\",\"gender\":\"男\",\"figureurl_qq_2\":\"http://h/q.png\",\"city\":\"深圳\"}";
        // The unionid lookup answers in the callback( ... ) wrapped form.
        qqWebApi("callback( {\"client_id\":\"1\",\"openid\":\"OID\",\"unionid\":\"UID\"} );");
        login("qq");
        assertEquals("login", Tencent.lastRequest().action);
        qqGrant(token);
        Tencent.answer(user);
        // QQ's gender, figureurl_qq_2 and city become sex, head_imgurl and city. Token and openid
        // come from the grant, unionid from the web API.
        assertUser("小明", "男", "http://h/q.png", "深圳", "TOK", "OID", "UID");

        // The platform name is accepted in upper case. With forwardurl, the profile goes into the
        // query string of a page load instead of a callback.
        bridge().login("{\"platform\":\"QQ\",\"forwardurl\":\"https://www.example.com/bind\"}");
        idle();
        qqGrant(token);
        Tencent.answer(user);
        idle();
        String url = web().getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.example.com/bind?") && url.contains("access_token=TOK")
                && url.contains("nickname=" + URLEncoder.encode("小明", "UTF-8")));

        login("qq");
        Tencent.answerCancel();
        assertError("取消登录");

        int asked = Tencent.requests.size();
        // A null forwardurl alongside a callback must still start a new sign-in request.
        bridge().login("{\"platform\":\"qq\",\"forwardurl\":null,\"callbackMethod\":\"lcb\"}");
        idle();
        assertEquals(asked + 1, Tencent.requests.size());
    }

    @Test
    public void weChatLoginTradesCodeThroughWebApiAndCancelIsAnError() throws Exception {
        // The local server answers the token exchange and the profile path. hits records each
        // request URL in order.
        config.wxApiUrl = serve("/sns/oauth2/access_token", "{\"access_token\":\"WXT\",\"openid\":\"WOID\"}",
                "/sns/userinfo", "{\"nickname\":\"阿微\",\"sex\":2,\"headimgurl\":\"http://h/w.png\",\"city\":\"广州\"}") + "/sns/";
        wxLogin();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastRequest()).scope);
        // The numeric sex 2 comes back as its text label.
        assertUser("阿微", "女", "http://h/w.png", "广州", "WXT", "WOID");
        // The code from WeChat is traded first. The token and openid it returns then fetch the
        // profile.
        assertTrue(hits.get(0), hits.get(0).contains("code=CODE1"));
        assertTrue(hits.get(1), hits.get(1).contains("access_token=WXT&openid=WOID"));

        login("weixin");
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode -2 is the WeChat SDK's user-cancel code and must come back as a cancelled
        // sign-in.
        resp.errCode = -2;
        wxAnswer(resp);
        assertError("取消登录");
    }

    /** A WeChat sign-in whose code WeChat hands back; the web API answers on the main thread, as on Android. */
    private void wxLogin() throws Exception {
        // The WeChat app must count as installed for the sign-in to go ahead.
        install("com.tencent.mm");
        start();
        LoginManage.getInstance(main);
        // getInstance() runs first so the class is set up before its static retrofit is replaced.
        // The replacement posts callbacks to the main looper, where pump() runs them.
        setStatic(LoginManage.class, "retrofit", new Retrofit.Builder().baseUrl(config.wxApiUrl)
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build());
        login("weixin");
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        wxAnswer(resp);
    }

    @Test
    public void weChatProfileNotGivenIsAnErrorForThePage() throws Exception {
        // Only the token path is served, so the profile request gets no usable answer.
        config.wxApiUrl = serve("/sns/oauth2/access_token", "{\"access_token\":\"WXT\",\"openid\":\"WOID\"}") + "/sns/";
        wxLogin();
        assertEquals("获取用户信息失败", result().getString("error"));
    }

    @Test
    public void weiboLoginReadsUserFromWebApiAndErrorReachesPage() throws Exception {
        config.weiboApiUrl = serve("/show", "{\"screen_name\":\"微博君\",\"gender\":\"m\",\"avatar_large\":\"http://h/b.png\",\"location\":\"北京\"}") + "/show";
        start();
        login("sina");
        assertEquals(1, SsoHandler.requests.size());
        Intent ok = new Intent().putExtra("access_token", "WBT").putExtra("uid", "42").putExtra("refresh_token", "R");
        // Weibo's result comes back through the activity's onActivityResult, with token and uid
        // extras.
        main.onActivityResult(SsoHandler.REQUEST_CODE, Activity.RESULT_OK, ok);
        assertUser("微博君", "男", "http://h/b.png", "北京", "WBT", "42");
        // The profile request carries the token and uid it was given.
        assertTrue(hits.get(0), hits.get(0).contains("access_token=WBT&uid=42"));

        login("sina");
        main.onActivityResult(SsoHandler.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertError("登录错误");
    }

    @Test
    public void payReachesSdkAndUnpaidAnswerReachesCallbackButEmptyOrderOrUnknownTypeToasts() throws Exception {
        install("com.tencent.mm");
        start();
        // Triples of order, type and expected toast: an empty order, an empty type, and an unknown
        // type.
        String[] bad = {"", "ALIPAY", "订单数据不能为空!", "o=1", "", "请输入支付类型!", "o=1", "UNIONPAY", "未识别的支付类型!"};
        for (int i = 0; i < bad.length; i += 3) {
            bridge().pay(bad[i], bad[i + 1], "payCb");
            assertEquals(bad[i + 2], ShadowToast.getTextOfLatestToast());
        }
        bridge().pay("app_id=1&biz_content=x", "ALIPAY", "payCb");
        for (int i = 0; i < 500 && !String.valueOf(lastJs()).contains("payCb"); i++) pump();
        // The answer from the Alipay SDK reaches payCb as a quoted string, and the order goes to
        // the SDK unchanged.
        assertEquals("javascript:payCb('6001')", lastJs());
        assertEquals(Collections.singletonList("app_id=1&biz_content=x"), PayTask.orders);

        bridge().pay("{\"partnerid\":\"P1\",\"prepayid\":\"PP1\",\"noncestr\":\"N\",\"timestamp\":\"1700000000\",\"sign\":\"S\"}", "WEIXIN", "wxPay");
        PayReq req = (PayReq) WXAPIFactory.lastRequest();
        // The fields of the WeChat order JSON fill the PayReq sent to the SDK.
        assertEquals("P1 PP1 S", req.partnerId + " " + req.prepayId + " " + req.sign);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The payment answer arrives by starting WXPayEntryActivity. Building it passes the
        // result, here -2, to wxPay.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("javascript:wxPay('-2')", lastJs());
    }
}

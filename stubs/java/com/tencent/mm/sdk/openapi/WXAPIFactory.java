// Stand-in for the old WeChat SDK (not served by any registry): WeChat sign-in, share and pay are not
// rebuilt. sendReq records each request in `requests`. Sign-in and share are answered only when a test
// calls answer(context, resp), which builds the Intent WeChat would start the app's wxapi screen with.
// A PayReq is answered at once through that Intent: unpaid (errCode -2, cancelled, as WeChat answers when
// the user cancels) unless a test's own call of answerNext(errCode) set the next answer (e.g. 0 paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
    private static final String EXTRA_RESP = "_wxapi_resp";
    public static final List<BaseReq> requests = Collections.synchronizedList(new ArrayList<BaseReq>());
    private static Integer nextPayCode;

    public static synchronized void answerNext(int errCode) {
        nextPayCode = errCode;
    }

    public static BaseReq lastRequest() {
        synchronized (requests) {
            return requests.isEmpty() ? null : requests.get(requests.size() - 1);
        }
    }

    /** A test's answer: the Intent that starts WXPayEntryActivity (pay) or WXEntryActivity (others). */
    public static Intent answer(Context context, BaseResp resp) {
        String screen = resp instanceof PayResp ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
        Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + screen);
        return intent.putExtra(EXTRA_RESP, resp);
    }

    /**
     * appId and checkSignature are ignored here, while the WeChat SDK keeps the app id and, when
     * checkSignature is true, checks the signature of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                requests.add(req);
                if (req instanceof PayReq) {
                    PayResp resp = new PayResp();
                    synchronized (WXAPIFactory.class) {
                        resp.errCode = nextPayCode == null ? -2 : nextPayCode;
                        nextPayCode = null;
                    }
                    context.startActivity(answer(context, resp).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                // Every request gets true here, even when WeChat is not installed, while the
                // WeChat SDK's sendReq answers false when it cannot hand the request to WeChat.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Object resp = intent == null ? null : intent.getSerializableExtra(EXTRA_RESP);
                if (!(resp instanceof BaseResp)) return false;
                handler.onResp((BaseResp) resp);
                return true;
            }
        };
    }
}

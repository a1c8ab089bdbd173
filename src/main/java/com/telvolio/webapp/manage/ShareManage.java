/*
 * Shares a title, summary, link and image to QQ, QQ Zone, WeChat chat, WeChat Moments or Weibo, or
 * copies the current page link, all through one process-wide singleton. Callers store content with
 * setShareContent or shareByPlatform and register SDK handles with the add methods. They then
 * either open the bottom-sheet picker with show or call share directly, and share dispatches to a
 * per-platform sender that reads the stored fields. The flag field picks a web-page share when it
 * is 0 and an image share for any other value. QQ and QQ Zone results return through
 * BaseUiListener, which posts string events on EventBus, while WeChat sends run on a background
 * thread. Static helpers handle screenshot sharing, downloaded-image sharing and multi-image
 * posting to WeChat Moments through an explicit intent.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.WeiboComponent;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.DownPicUtil;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ThreadManager;
import com.telvolio.webapp.utils.Utils;
import com.dorviria.fw.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 第三方分享的接入；
 */
public class ShareManage {

    private static final String TAG = "shareManage";
    private static ShareManage mInstance;
    /**
     * Replaced on every getInstance call; share casts it to Activity, and to MainActivity for
     * COPY.
     */
    private Context mContext;
    /**
     * Null until addWXPlatform runs, so shareWX and shareWXTimeline need that call first or
     * sendReq throws NullPointerException on their worker thread.
     */
    private IWXAPI mIWXAPI;
    /**
     * Null until addQQPlatform runs; both shareQQ and shareQZone call through it, so QQ Zone also
     * depends on the QQ registration.
     */
    private Tencent mTencent;
    /**
     * Last content stored by setShareContent or shareByPlatform; share reads these rather than
     * taking arguments.
     */
    private String title, content, targetUrl, imageUrl;
    /**
     * The senders only compare flag with 0, so 1 and 2 take the same image branch.
     */
    private int flag;//0：网页分享，1：图片分享，2：截屏图片分享
    /**
     * Set by addSinaPlatform and only passed on to WeiboComponent.shareSina.
     */
    String sina_app_key;
    /**
     * Kept so share can dismiss the picker after a platform is chosen; show replaces it on every
     * call.
     */
    BottomSheetDialog bottomSheetDialog;

    /**
     * Private, so instances come only from getInstance.
     */
    private ShareManage(Context context) {
        mContext = context;
    }

    /**
     * Each call hands over its context, so an activity recreated (for example on rotation)
     * replaces the destroyed one. share() casts this context to Activity, and to MainActivity for
     * COPY, so the caller must supply such an activity.
     */
    public static ShareManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareManage(context);
        }
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * A null or empty title falls back to the app_name string; the other arguments are stored as
     * given, nulls included.
     */
    public void setShareContent(String title, String content, String imageUrl, String targetUrl, int flag) {
        if (TextUtils.isEmpty(title)) this.title = mContext.getResources().getString(R.string.app_name);
        else this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.flag = flag;
    }

    /**
     * Builds one tile per argument in the order given, so passing the same platform twice yields
     * two tiles; values with no case here add nothing.
     */
    public void show(SHARE_MEDIA... share_medias) {
        //创建数据
        List<PlatformBean> list = new ArrayList<>();
        for (SHARE_MEDIA value : share_medias) {
            // Skipping null first keeps the enum switch from throwing NullPointerException.
            if (value == null) continue;
            switch (value) {
                case QQ:
                    list.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", com.telvolio.kbreqrp.R.drawable.share_qq));
                    break;
                case QZONE:
                    list.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", com.telvolio.kbreqrp.R.drawable.share_qzone));
                    break;
                case WEIXIN:
                    list.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", com.telvolio.kbreqrp.R.drawable.share_wechat));
                    break;
                case WEIXIN_TIMELINE:
                    list.add(new PlatformBean(SHARE_MEDIA.WEIXIN_TIMELINE, "微信朋友圈", com.telvolio.kbreqrp.R.drawable.share_circle));
                    break;
                case SINA:
                    list.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", com.telvolio.kbreqrp.R.drawable.share_sina));
                    break;
                case COPY:
                    list.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", com.telvolio.kbreqrp.R.drawable.share_copy));
                    break;
            }
        }
        // A new dialog is built on every call, and the field then points at it, so share can only
        // dismiss the latest one.
        bottomSheetDialog = new ShareDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(com.telvolio.kbreqrp.R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(view);
        view.findViewById(com.telvolio.kbreqrp.R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        RecyclerView mRlv = view.findViewById(com.telvolio.kbreqrp.R.id.mRlv);
        // Four columns, so six platforms fill one row of four and a second row of two.
        mRlv.setLayoutManager(new GridLayoutManager(mContext, 4));
        // The adapter is handed this manager along with the tile list.
        mRlv.setAdapter(new ShareRecyclerAdapter(mContext, list, this));

        // 显示时将底部弹窗完全展开
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(com.telvolio.kbreqrp.R.id.design_bottom_sheet);
                // Opens the sheet fully instead of at its collapsed peek height, so every row of
                // tiles is visible at once.
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    /**
     * The SDK instance is built with the application context, so it does not hold the activity
     * passed to getInstance; returns the singleton for chaining.
     */
    public ShareManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        return mInstance;
    }

    /**
     * Stores nothing and returns the singleton; QQ Zone sharing relies on addQQPlatform instead.
     */
    public ShareManage addQQQZonePlatform(String QQ_APP_ID, String QQ_AppSecret) {
        return mInstance;
    }

    public ShareManage addWXPlatform(String WX_APP_ID, String WX_AppSecret) {
        // Created with signature checking enabled, and registerApp runs right away so the handle
        // can send requests as soon as this returns.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    /**
     * Only stores the key; no SDK object is created here.
     */
    public ShareManage addSinaPlatform(String sina_app_key) {
        this.sina_app_key = sina_app_key;

        return mInstance;
    }

    /**
     * Dismisses the picker before dispatching; a null share_media throws NullPointerException at
     * the switch.
     */
    public void share(SHARE_MEDIA share_media) {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }

        switch (share_media) {
            case COPY:
                // Throws ClassCastException when the held context is not a MainActivity.
                Fragment currentFragment = ((MainActivity) mContext).getCurrentFragment();
                String url = "";
                // When the current fragment is not a WebFragment, an empty string is copied.
                if (currentFragment instanceof WebFragment) url = ((WebFragment) currentFragment).getUrl();
                Utils.clipboardManager(mContext, url);
                break;
            case WEIXIN:
                shareWX(mContext, title, content, targetUrl, imageUrl, flag);
                break;
            case QQ:
                shareQQ(mContext, title, content, targetUrl, imageUrl, flag);
                break;
            case QZONE:
                shareQZone(mContext, title, content, targetUrl, imageUrl, flag);
                break;
            case SINA:
                // Passes the launcher icon resource id along with the key stored by
                // addSinaPlatform and the stored content.
                WeiboComponent.shareSina((Activity) mContext, sina_app_key, title, content, targetUrl, imageUrl, com.telvolio.kbreqrp.R.mipmap.ic_launcher, flag);
                break;
            case WEIXIN_TIMELINE:
                shareWXTimeline(mContext, title, content, targetUrl, imageUrl, flag);
                break;
            default:
                break;
        }
    }

    /**
     * 根据传入的分享信息分享到指定的平台
     *
     * @param share_media 分享的平台
     */
    public void shareByPlatform(SHARE_MEDIA share_media, String title, String content, String targetUrl, String imageUrl, int flag, String callback) {
        // Fields are overwritten before the platform is registered, so the share call at the end
        // sends these values.
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
        this.flag = flag;
        OverrideUrlUtils.qqShareCB = callback;//qq分享的回调函数
        // getInstance returns the same singleton, so the add calls below configure this object.
        ShareManage shareManage = ShareManage.getInstance(mContext);
        // Matching ignores case, so the lowercase literals below also match uppercase names.
        if ("WEIXIN".equalsIgnoreCase(share_media.toString())) {//微信分享
            String WX_APP_ID = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.WX_AppSecret);
            shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);

        } else if ("WEIXIN_TIMELINE".equalsIgnoreCase(share_media.toString())) {//微信朋友圈分享
            String WX_APP_ID = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.WX_AppSecret);
            shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);

        } else if ("QQ".equalsIgnoreCase(share_media.toString())) {//qq分享
            String qqID = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.QQ_APP_ID);
            String qqSecret = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.QQ_AppSecret);
            shareManage.addQQPlatform(qqID, qqSecret);

        } else if ("qzone".equalsIgnoreCase(share_media.toString())) {//qq空间分享
            String qqID = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.QQ_APP_ID);
            String qqSecret = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.QQ_AppSecret);
            shareManage.addQQPlatform(qqID, qqSecret);

        } else if ("sina".equalsIgnoreCase(share_media.toString())) {//微博分享
            String appKey = mContext.getResources().getString(com.telvolio.kbreqrp.R.string.SINA_APP_KEY);
            shareManage.addSinaPlatform(appKey);
        } else {
            return;
        }

        share(share_media);
    }


    /**
     * 微信好友分享
     */
    public void shareWX(final Context context, final String title, final String content, final String targetUrl, final String imagePath, final int flag) {
        // Without a WXEntryActivity class in the app package, only a toast is shown and nothing is
        // sent.
        if (!isWXEntry(context)) {
            Toast.makeText(context, "微信文件丢失!", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.showToast(context, "微信分享");
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webPageObj = null;
                WXMediaMessage webPageMsg = null;
                Bitmap bitmap = null;
                // Flag 0 sends a link with title and description plus a thumbnail fetched from
                // imagePath; any other flag sends the local image file itself.
                if (flag == 0) {
                    webPageObj = new WXWebpageObject();
                    webPageObj.webpageUrl = targetUrl;
                    webPageMsg = new WXMediaMessage(webPageObj);
                    webPageMsg.title = title;
                    webPageMsg.description = content;
                    bitmap = GetLocalOrNetBitmap(imagePath);
                } else {
                    bitmap = Utils.convertToBitmap(imagePath);
                    WXImageObject item = new WXImageObject(bitmap);
                    webPageMsg = new WXMediaMessage();
                    webPageMsg.mediaObject = item;
                }

                // The thumbnail is forced to 200 by 200 whatever the aspect ratio, so an 800 by
                // 400 image is squeezed, then re-encoded by bmpToByteArray toward 32768 bytes.
                if (bitmap != null) {
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
                    webPageMsg.thumbData = bmpToByteArray(thumbBmp);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = webPageMsg;
                // Session scene targets a chat with a friend; shareWXTimeline differs mainly in
                // using the Moments scene.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                mIWXAPI.sendReq(req);
            }
        }.start();
    }


    /**
     * 微信朋友圈分享
     */
    public void shareWXTimeline(final Context context, final String title, final String content, final String targetUrl, final String imagePath, final int flag) {
        if (!isWXEntry(context)) {
            Toast.makeText(context, "微信文件丢失!", Toast.LENGTH_SHORT).show();
            return;
        }
        Utils.showToast(context, "朋友圈分享");
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webPageObj = null;
                WXMediaMessage webPageMsg = null;
                Bitmap bitmap = null;
                if (flag == 0) {
                    webPageObj = new WXWebpageObject();
                    webPageObj.webpageUrl = targetUrl;
                    webPageMsg = new WXMediaMessage(webPageObj);
                    webPageMsg.title = title;
                    webPageMsg.description = content;
                    bitmap = GetLocalOrNetBitmap(imagePath);
                } else {
                    bitmap = Utils.convertToBitmap(imagePath);
                    // 初始化 WXImageObject 和 WXMediaMessage 对象
                    WXImageObject imgObj = new WXImageObject(bitmap);
                    webPageMsg = new WXMediaMessage();
                    webPageMsg.mediaObject = imgObj;
                }
                if (bitmap != null) {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    // Scales to a fifth of each side, e.g. 1080 by 1920 becomes 216 by 384, before
                    // the same size-limited JPEG encoding.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, width / 5, height / 5, true);
                    webPageMsg.thumbData = bmpToByteArray(thumbBmp);
                }
                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
                req.message = webPageMsg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                mIWXAPI.sendReq(req);
            }
        }.start();
    }


    /**
     * qq分享
     */
    public void shareQQ(Context context, String title, String content, String targetUrlPath, String imagePath, int flag) {
        Utils.showToast(context, "QQ分享");
        Bundle params = new Bundle();
        // Any non-zero flag sends the path as a local image; flag 0 sends a link share with
        // imageUrl.
        if (flag != 0) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", imagePath);
        } else {
            params.putInt("req_type", 1);
            // targetUrl is added only when non-empty, so an empty link leaves the key absent
            // rather than blank.
            if (!TextUtils.isEmpty(targetUrlPath)) params.putString("targetUrl", targetUrlPath);
            params.putString("imageUrl", imagePath);
        }
        params.putString("title", title);
        params.putString("summary", content);
        mTencent.shareToQQ((Activity) context, params, new ShareManage.BaseUiListener());
    }



    /**
     * QQ空间分享
     */
    public void shareQZone(Context context, String title, String content, String targetUrlPath, String imagePath, int flag) {
        Utils.showToast(context, "QQ空间分享");
        Bundle params = new Bundle();
        // Non-zero flag publishes through publishToQzone with summary and image only, no title;
        // flag 0 goes through shareToQQ with the same keys as shareQQ plus cflag.
        if (flag != 0) {
            params.putInt("req_type", 3);
            params.putString("summary", content);
            ArrayList<String> imgUrlList = new ArrayList<String>();
            // The image list is built from one path, even though the key takes a list.
            imgUrlList.add(imagePath);
            /** 分享的图片, 以ArrayList<String>的类型传入*/
            params.putStringArrayList("imageUrl", imgUrlList);
            mTencent.publishToQzone((Activity) context, params, new ShareManage.BaseUiListener());
        } else {
            params.putInt("req_type", 1);
            params.putString("title", title);//标题
            params.putString("summary", content);//摘要
            if (!TextUtils.isEmpty(targetUrlPath)) {
                params.putString("targetUrl", targetUrlPath);//内容地址
            }
            params.putString("imageUrl", imagePath);//图片地址。
            // cflag is the only key this branch adds beyond what shareQQ puts for a link share.
            params.putInt("cflag", 1);
            mTencent.shareToQQ((Activity) context, params, new ShareManage.BaseUiListener());
        }
    }

    /**
     * 分享多张图片到朋友圈
     *
     * @param context     上下文
     * @param description 图片的描述
     * @param paths       图片的地址集合
     */
    public static void sharePicsToWXFriendCircle(Context context, String description, List<String> paths) {
        Intent intent = new Intent();
        // Targets the WeChat Moments share screen by explicit component rather than letting the
        // system pick an app.
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ArrayList<Uri> imageList = new ArrayList<>();
        for (String picPath : paths) {
            File f = new File(picPath);
            if (f.exists()) {
                imageList.add(Uri.fromFile(f));
            }
        }

        if (imageList.size() == 0) {
            Toast.makeText(context, "图片不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageList);
        // Extra key carrying the description text to the target screen.
        intent.putExtra("Kdescription", description);
        context.startActivity(intent);
    }


    /**
     * Starts from the launcher icon and keeps it when the stored imageUrl field is null or empty,
     * when any exception occurs, or when the bytes do not decode.
     */
    public Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), com.telvolio.kbreqrp.R.mipmap.ic_launcher);
        if (imageUrl == null || imageUrl.equals("") || imageUrl.isEmpty()) return bmp;

        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            out.flush();
            byte[] data = dataStream.toByteArray();
            // Logs the size in whole kilobytes, e.g. 50,000 bytes logs 48.
            L.e("kb:" + (data.length / 1024));
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // 解码失败时保留默认图标
            if (bitmap != null) bmp = bitmap;
        } catch (Exception e) {
            // Returning inside catch still runs the finally block, so both streams are closed on
            // failure.
            return bmp;
        } finally {
            // Closes the output before the input; a close failure is printed and the bitmap is
            // still returned.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it neither flushes nor closes, so the
     * caller does both.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * 对微信分享的图片进行压缩
     */
    private byte[] bmpToByteArray(final Bitmap bmp) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // First encodes at quality 100; the loop runs only when that exceeds 32768 bytes.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        int options = 100;
        int limitSize = 32768;
        byte[] array = output.toByteArray();
        // Tries qualities 100, 90, 80 and so on down to 20, stopping at the first that fits; e.g.
        // a 50,000-byte result might fit at 80. If quality 20 still exceeds the limit, that array
        // is returned anyway.
        while (array.length > limitSize && options != 10) {
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, options, output);
            array = output.toByteArray();
            options -= 10;
        }
        return array;
    }


    /**
     * 判断应用中是否存在微信回调类WXEntryActivity
     */
    public static boolean isWXEntry(Context context) {
        try {
            // Looks for <package>.wxapi.WXEntryActivity by name; a missing class prints a stack
            // trace and returns false.
            String className = context.getPackageName() + ".wxapi.WXEntryActivity";
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Inner class, so the toasts use the outer mContext current at callback time, and results go
     * out as the EventBus strings shareSuccess or shareLose.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            try {
                // Expects a JSON object with an integer ret; ret 0 is success, any other ret shows
                // nothing, and a missing or malformed field is only printed.
                JSONObject json = new JSONObject(o.toString());
                int ret = json.getInt("ret");
                if (ret == 0) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post("shareSuccess");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
            // Errors and cancellations both post shareLose, so subscribers cannot tell them apart.
            EventBus.getDefault().post("shareLose");
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("shareLose");
        }
    }

    //==============================截屏分享========================================

    /**
     * 截屏分享
     *
     * @param clickView 在哪个view上对这个view进行截图
     */
    public static void shareCutImage(String msg, final ViewGroup clickView) {
        // Parses msg into a ShareItem, saves a screenshot of clickView, puts its path in imageurl,
        // then shares on the main thread.
        final Context context = clickView.getContext();
        try {
            Gson gson = new Gson();
            final ShareItem shareItem = gson.fromJson(msg, ShareItem.class);
            String image = Utils.saveCurrentImage(clickView, context);
            // A null result from saveCurrentImage throws here and lands in the catch below, which
            // shows the data-format toast.
            if (!image.equals("")) {
                shareItem.imageurl = image;
                // Posted to the main handler because the share paths show dialogs and toasts.
                ThreadManager.getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(shareItem.platform)) {
                            // Picks the first enum value whose text matches the platform ignoring
                            // case; if none matches, nothing is shared and no message is shown.
                            for (SHARE_MEDIA value : SHARE_MEDIA.values()) {
                                if (value.toString().equalsIgnoreCase(shareItem.platform)) {
                                    // Flag 2 is non-zero, so every sender treats imageurl as a
                                    // local image path.
                                    ShareManage.getInstance(context).shareByPlatform(value, shareItem.title, shareItem.content, shareItem.targetUrl, shareItem.imageurl, 2, shareItem.callbackMethod);
                                    break;
                                }
                            }
                        } else {
                            // An empty platform leaves the choice to OverrideUrlUtils.share,
                            // passing flag 2.
                            OverrideUrlUtils.share(context, shareItem, 2);
                        }
                    }
                });
            } else {
                Utils.showToast(context, "获取图片失败，请重新尝试！");
            }

        } catch (Exception e) {
            // Any failure in parsing, screenshot saving or scheduling ends here with a single
            // toast.
            Utils.showToast(context, "分享数据格式错误！");
        }
    }


    /**
     * 原生本地图片分享
     *
     * @param shareItem 图片分享需要的数据
     */
    public static void shareImage(final Context context, final ShareItem shareItem) {
        // Downloads into a saveImage folder named after the package on external storage, reusing
        // the same file name each time.
        final String localPath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName() + "/saveImage/";
        DownPicUtil.downPic(shareItem.imageurl, localPath, "shareImae.png", new DownPicUtil.DownFinishListener() {
            @Override
            public void getDownPath(final String path) {
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On an empty path a toast is shown, yet the share below still runs with
                        // the original imageurl.
                        if (!TextUtils.isEmpty(path)) {
                            shareItem.imageurl = path;
                        } else {
                            Utils.showToast(context, "图片地址有误，请重新尝试！");
                        }
                        // Runs on the main thread with flag 1, using the local path when the
                        // download succeeded.
                        OverrideUrlUtils.share(context, shareItem, 1);
                    }
                });
            }

            @Override
            public void onDownPath(List<String> strings) {

            }
        });
    }
}

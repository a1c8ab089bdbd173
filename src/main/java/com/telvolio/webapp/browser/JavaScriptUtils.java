/*
 * Holds javascript: URL snippets that scan the page for marked images, video elements, the meta
 * description and share-marked elements, and send what they find to the objects LocalBrowser
 * registers as local_telvolio_obj and webToNavite. Every script is run through postJsInWebView,
 * which casts the given view to whichever browser kind Utils reports and calls its postJs.
 * injectJSFile wraps an asset's text in a script tag that is appended to head.
 * geneciCallbackFunction builds a guarded call to a named page function with quoted string
 * arguments.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.Utils;

public class JavaScriptUtils {


    /**
     * 读取带 bslImgClick 样式的图片地址
     */
    public static final String showImage = " javascript:(function () {" +
            "            var objs = document.getElementsByTagName('img');" +
            "            for (var i = 0; i < objs.length; i++) {" +
            "                var className = objs[i].getAttribute('class');" +
            "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
            "                }" +
            "            }" +
            "        })()";

    /** 点击图片添加事件 */
    public static final String imageClick = "javascript:(function () {" +
            "var objs = document.getElementsByTagName('img');" +
            "for (var i = 0; i < objs.length; i++) {" +
            "var className = objs[i].getAttribute('class');" +
            "if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "objs[i].onclick=function(){" +
            " window.local_telvolio_obj.openImage(this.src);" +
            "}} }})()";


    /**
     * When a video starts playing, it is paused and its autoplay is cleared. Its current source
     * and the page title then go to openVideo on the bridge object, so playback is passed on
     * instead of continuing in the page.
     */
    public static String videoJS = "javascript:(!function(){var videoTags = document.getElementsByTagName('video');" +
            "console.log('video lenght::::'+videoTags.length);" +
            " for( var i = 0; i < videoTags.length; i++ ){" +
            "videoTags[i].onplay=function(){" +
            "this.autoplay=false;" +
            "this.pause();" +
            "window.local_telvolio_obj.openVideo(this.currentSrc,document.title);" +
            "};}}())";


    /**js  判断是否是BSL*/
    public static final String isBSL = "javascript:(!function(){alert(BSL)}())";

    /**js  判断是否含有JQery*/
    public static final String isJQuery = "javascript:(!function(){" +
            "       if (typeof jQuery != 'undefined') {" +
            "        console.log($.fn.jquery);" +
            "       }" +
            "   }())";


    /**js  分享*/
    public static final String innerHtmlShare = "javascript:(!function(){" +
            "var imageUrlClass = document.getElementsByClassName('BSLimg')[0];" +
            "var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
            "var contentClass = document.getElementsByClassName('BSLContent')[0];" +
            "if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){" +
            "   javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);" +
            "   }else{" +
            "javascript:window.webToNavite.onWebShareInfo('','','')}}())";


    /**
     * Hides every div whose inline z-index is above 999. LocalBrowser.loadUrl spots this snippet
     * by its hideDiv() text and does not record it as the original URL.
     */
    public static String divJs = "javascript:function hideDiv(){" +
            "var allDivElement=document.getElementsByTagName('DIV');" +
            "for(var i=0;i<allDivElement.length;i++)" +
            "{if(allDivElement[i].style.zIndex>999)" +
            "{allDivElement[i].style.display='none';}" +
            "}" +
            "}hideDiv()";


    /**
     * js 注入功能
     *
     * @param view            view
     * @param assetName       要注入的脚本文件名
     */
    public static void injectJSFile(Context context, ViewGroup view, String assetName) {

        // The result is spliced raw into a single-quoted literal and decoded in the page by
        // window.atob, so it has to be base64 text.
        String base64 = Utils.injectScriptFile(context, assetName);
        String fun = "javascript:(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.innerHTML = window.atob('" + base64 + "');" +
                "parent.appendChild(script)" +
                "})()";
        postJsInWebView(context, view, fun);
    }

    /**
     * When Utils.isLocalWebview is true the view must be a LocalBrowser, otherwise an X5Browser;
     * passing the other kind throws ClassCastException. LocalBrowser.postJs posts the script to
     * the main thread, so this may be called from any thread for that kind.
     */
    public static void postJsInWebView(Context context, ViewGroup webview, String js) {

        if (Utils.isLocalWebview(context)) {
            ((LocalBrowser) webview).postJs(js);
        } else {
            ((X5Browser) webview).postJs(js);

        }
    }


    /**
     *
     * @return 获取描述
     */
    public static String getDescription(){
        // Loops over the meta tags and passes the content of the first one named Description or
        // description to the bridge's getDescription. The getDescription('') call after the loop
        // runs whenever the loop ends, which gives pages without such a tag an empty value.
        StringBuilder javascript = new StringBuilder();
        javascript.append("javascript:(!function(){");
        javascript.append("var metas=document.getElementsByTagName('meta');");
        javascript.append("for(i=0;i<metas.length;i++){");
        javascript.append("if(metas[i].getAttribute('name')=='Description'||");
        javascript.append("metas[i].getAttribute('name')=='description')");
        javascript.append("{window.local_telvolio_obj.getDescription(metas[i].getAttribute('content'));break;}}");
        javascript.append("window.local_telvolio_obj.getDescription('');}())");
        return javascript.toString();
    }


    public static String geneciCallbackFunction(@NonNull String functionName, @Nullable String... value) {

        String func = functionName;
        // A call with no varargs arrives as an empty array and takes the else branch, as does an
        // explicit null, giving functionName().
        if (value != null && (value == null || value.length >= 1)) {

            StringBuffer params = new StringBuffer();
            // Example: name cb with values a'b and null gives cb('a\'b',''). The first value is
            // escaped and quoted, a comma follows it because it is not last, and the null becomes
            // an empty literal.
            for (int i = 0; i < value.length; i++) {
                // 转义后放入单引号字符串，空值为 ''，各参数位置不变
                String escaped = TextUtils.isEmpty(value[i]) ? "" : value[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                params.append("'" + escaped + "'");
                if (i < value.length - 1) {
                    params.append(",");
                }
            }
            func = func + "(" + params.toString() + ")";
        } else {
            func = func + "()";
        }
        // functionName is spliced unquoted into eval(...) and window.<name>, so it must be a plain
        // JavaScript identifier. If the eval lookup throws, the catch calls the same function on
        // every iframe's contentWindow. If the name resolves to something that is not a function,
        // nothing is called.
        return "javascript:(!function(){try{" +
                "if(typeof (eval(" + functionName + ")) == 'function'){" +
                "window." + func +
                "}" +
                "}catch(e){" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0; i < iframes.length; i++) {" +
                "iframes[i].contentWindow." + func +
                "}}}())";
    }
}

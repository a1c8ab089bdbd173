/* BSL: the page-side object of the app. BSL.name(args...) calls window.local_telvolio_obj.name(args...),
 * the app's JavaScript bridge (Bridge's @JavascriptInterface methods). */
(function () {
    var names = [
        'getDescription', 'getCharset', 'injectOk', 'share', 'shareImage', 'shareCutImage',
        'shareMultiImage', 'shareImageByPlatform', 'pay', 'login', 'qrcoder', 'qrcoderWithCallback',
        'cleanCache', 'getBuild', 'setScreenOrientation', 'awakeOtherWebview', 'controllNavigateLayout',
        'controlBottomTabLayout', 'controlLeftMenuLayout', 'copyUrlToClipboard', 'copyText',
        'getDeviceIdentifier', 'registerPushTag', 'getLocation', 'readImageUrl', 'openImage',
        'ctrlNavLeftBtnFun', 'ctrlNavRightBtnFun', 'fingerprint', 'checkFingerprint', 'checkAppInstalled',
        'openApp', 'getWifiSSID', 'setBrightness', 'navbarColor', 'tabbarColor', 'hideStateBar',
        'getClipboardText', 'getCacheSize', 'getVolume', 'setVolume', 'getMusicVolume', 'setMusicVolume',
        'msgRing', 'checkBDMap', 'openBDMap', 'navBDMap', 'checkGDMap', 'openGDMap', 'navGDMap',
        'checkGGMap', 'openGGMap', 'navGGMap', 'checkTXMap', 'openTXMap', 'navTXMap', 'checkMap',
        'openMap', 'navMap', 'checkWX', 'checkZFB', 'downRefresh', 'netWorkState', 'openBrowser2',
        'openBrowser', 'openVideo', 'setJsClose', 'setJsPhoneInfo', 'getVersionCode', 'getVersionName',
        'setBottomMenu', 'setTitleName', 'setNavBarAlpha', 'setTabbarAlpha', 'getBrightness',
        'getSingleContacts', 'getAllContacts', 'getNetType', 'openNetListen', 'closeNetListen',
        'addContact', 'downloadFile', 'keepBright', 'showImages', 'controlScreenshot',
        'screenshortLinstener', 'vibrator', 'audioBackstage', 'controlSlide', 'controlNavBarHide',
        'controlTabBarHide', 'getToken'
    ];
    var BSL = window.BSL || {};
    for (var i = 0; i < names.length; i++) {
        (function (name) {
            BSL[name] = function () {
                var bridge = window.local_telvolio_obj;
                return bridge[name].apply(bridge, arguments);
            };
        })(names[i]);
    }
    window.BSL = BSL;
})();

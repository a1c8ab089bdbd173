/*
 * Robolectric tests of the main screen's nav bar, bottom tabs, popup and top menus, left drawer
 * and back key, each driven by the settings object that is edited before start() builds the
 * screen. Most checks come in pairs: prepare snapshots the shadow WebView's reload, back and
 * forward counts and seeds history, then after a tab, nav button, menu entry or drawer row fires,
 * check asserts the outcome for that function code (share dialog, scan activity, about page, cache
 * clear, browser chooser, forward, back, reload, exit dialog or drawer). Taps go through later()
 * first so the one-second click guard does not swallow them.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.kbreqrp.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.CaptureActivity;
import com.telvolio.webapp.browser.WebJsToNative;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.ShareDialog;
import com.telvolio.webapp.uiconfig.LayoutItem;
import com.telvolio.webapp.views.ActionMenuPopuWindow;
import com.telvolio.webapp.views.TopMenuView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: bars, tabs, nav buttons and top menus, drawer, back and exit. */
public class MainScreenTest extends AppTest {
    /**
     * All URLs sit under one host; FIND is the second tab's page, HELP is what a popup and a
     * top-menu entry load below, and A is the second history entry used for back and forward
     * checks.
     */
    private static final String HOME = "https://www.example.com/", FIND = HOME + "find", HELP = HOME + "help", A = HOME + "a";
    /**
     * The script the page receives for function 11 or for a menu entry whose url is the bare
     * cleanCache call: the call is wrapped in an immediately run function inside a javascript:
     * URL.
     */
    private static final String CLEAN_JS = "javascript:(!function(){BSL.cleanCache()}())";
    /**
     * Snapshots taken by prepare, so check can demand exactly one more call no matter how many
     * earlier steps in the same test already called reload, back or forward.
     */
    private int reloads, backs, forwards;

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Tab index follows the order of the bottom config items, so tab(2) is whatever item 2 of
     * getBottomConfig() says.
     */
    private View tab(int i) {
        return main.mTabHost.getTabWidget().getChildTabViewAt(i);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static LayoutItem item(String json) {
        // Gson's fromJson reads leniently, which is why the single-quoted names and strings in the
        // test JSON parse.
        return new Gson().fromJson(json, LayoutItem.class);
    }

    /** A finger's down and up on the view. */
    private static void tap(View v) {
        // Both events share down time t and the up comes 50 ms later, short enough to count as a
        // tap; idle() then runs the click the view posts on ACTION_UP.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Past the 1 s guard of Utils.filter. */
    private static void later() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** The display frames that slide the drawer. */
    private boolean drawerOpen() {
        // Thirty steps of 20 ms, 600 ms in all, let the drawer's settle animation finish;
        // computeScroll advances it by hand because no real frames are drawn.
        for (int i = 0; i < 30; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            main.mDrawerLayout.computeScroll();
            idle();
        }
        // The state is read only after settling, so the same helper proves both opening and
        // closing.
        return main.mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private ShadowActivity.IntentForResult started(Class<?> activity) {
        // Each call consumes one queued start from the shadow, so a second check for the same
        // start would fail.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(activity.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    private void grantScan() {
        // Both permissions are granted up front so function 1 goes straight to the capture
        // activity instead of asking first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Before function f runs: counts to compare, a page history for forward/back. */
    private void prepare(String f) {
        // Clears the click guard before the counts are read, so the tap that follows is not
        // dropped.
        later();
        reloads = web().getReloadInvocations();
        backs = web().getGoBackInvocations();
        forwards = web().getGoForwardInvocations();
        // Pushing HOME then A leaves A current: for 6 back lands on HOME, and for 5 the page first
        // goes back to HOME so forward has A to return to.
        if (f.equals("5") || f.equals("6")) {
            web().pushEntryToHistory(HOME);
            web().pushEntryToHistory(A);
            if (f.equals("5")) webView().goBack();
        }
    }

    /** What the user gets from function f (0-9). */
    private void check(String f) {
        // Posted dialogs, toasts and starts appear only after the looper runs.
        idle();
        // Read once before the switch; only functions 0 and 8 use it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (f) {
            case "0":
                assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
                dialog.dismiss();
                break;
            case "1":
                // The scan is started for a result with request code 1000.
                assertEquals(1000, started(CaptureActivity.class).requestCode);
                break;
            case "2":
                started(AboutActivity.class);
                break;
            case "3":
                assertTrue(web().wasClearCacheCalled());
                assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
                break;
            case "4":
                // The browser chooser is found by its fragment tag and dismissed so the next
                // function starts with no dialog on top.
                DialogFragment browsers = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("browserListDialog");
                assertTrue(browsers.getDialog().isShowing());
                browsers.dismiss();
                break;
            case "5":
                assertEquals(forwards + 1, web().getGoForwardInvocations());
                assertEquals(A, webView().getUrl());
                break;
            case "6":
                assertEquals(backs + 1, web().getGoBackInvocations());
                assertEquals(HOME, webView().getUrl());
                break;
            case "7":
                assertEquals(reloads + 1, web().getReloadInvocations());
                break;
            case "8":
                assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
                assertEquals("确定退出吗？", text(dialog.getWindow().getDecorView(), R.id.tvDialogMsg));
                // Cancel must close the dialog and keep the activity alive, or the loops that go
                // on past function 8 would run against a finishing screen.
                dialog.findViewById(R.id.btnDialogCancel).performClick();
                assertFalse(dialog.isShowing());
                assertFalse(main.isFinishing());
                break;
            case "9":
                assertTrue(drawerOpen());
                // Closing and settling again shows the drawer returns to closed, leaving it ready
                // for the next pass.
                main.closeLeftMenu();
                assertFalse(drawerOpen());
                break;
        }
    }

    @Test
    public void startShowsTheBarsCopyrightTabsAndDrawerOfTheSettings() {
        start();
        // Expected ARGB colors of the two bars under the default test settings.
        assertEquals(0xFF1565C0, ((ColorDrawable) view(R.id.barHeight).getBackground()).getColor());
        assertEquals(0xFF1E88E5, ((ColorDrawable) view(R.id.navLayout).getBackground()).getColor());
        assertEquals(View.VISIBLE, view(R.id.navLine).getVisibility());
        assertEquals("首页", main.title.getText());
        assertNotNull(main.share.getDrawable());
        TextView copyright = (TextView) view(R.id.copyright);
        assertEquals("© 2026 Telvolio", copyright.getText());
        copyright.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(HOME + "about", open.getDataString());
        String[] names = {"首页", "发现", "更多"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(tab(i), R.id.tab_title));
            assertNotNull(((ImageView) tab(i).findViewById(R.id.ivTabIcon)).getDrawable());
        }
        assertTrue(tab(0).isSelected());
        ListView drawer = (ListView) view(R.id.listView);
        // Eight drawer rows; the last one's icon view is hidden.
        assertEquals(8, drawer.getCount());
        assertEquals("分享", text(drawer.getChildAt(1), R.id.text));
        assertEquals(View.GONE, drawer.getChildAt(7).findViewById(R.id.ivLeftMenuIcon).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        main.openLeftMenu();
        assertTrue(drawerOpen());
        // Open, the content (child 0) slides right by the menu's full width, within half a pixel.
        assertEquals(view(R.id.left_menu_content).getWidth(), main.mDrawerLayout.getChildAt(0).getTranslationX(), 0.5f);
    }

    @Test
    public void editedSettingsGiveIconOrTextTabsASeeThroughNavOverThePageAndAScalingDrawer() {
        List<LayoutItem> tabs = config.layoutConfig.getBottomConfig().getItems();
        // Style 2 gives an icon-only tab and style 3 a text-only tab, as the assertions after
        // start() show.
        tabs.set(1, item("{'name':'发现','url':'" + FIND + "','style':2,'iconNormal':'tab_find','iconPress':'tab_find_press'}"));
        tabs.set(2, item("{'name':'更多','style':3,'btnFunction':'9'}"));
        // Both alpha fields are set; 0.5 of 255 is 127.5, stored as 127, and the check below
        // allows 1 either way.
        config.navBarAlphaStr = "0.5";
        config.navBarAlpha = "127";
        config.leftMenuType = "0";
        // Function -1 on the right button hides it, so share is GONE.
        config.navBarRightBtnFunction = "-1";
        start();
        assertEquals(View.GONE, main.share.getVisibility());
        assertEquals(View.GONE, tab(1).findViewById(R.id.tab_title).getVisibility());
        assertNotNull(((ImageView) tab(1).findViewById(R.id.ivTabIcon)).getDrawable());
        assertEquals("更多", text(tab(2), R.id.tab_title));
        assertNull(((ImageView) tab(2).findViewById(R.id.ivTabIcon)).getDrawable());
        assertEquals(127, view(R.id.navLayout).getBackground().getAlpha(), 1);
        assertEquals(View.GONE, view(R.id.navLine).getVisibility());
        int[] nav = new int[2], page = new int[2];
        view(R.id.navLayout).getLocationInWindow(nav);
        view(R.id.realtabcontent).getLocationInWindow(page);
        // The page's top lies above the nav bar's top, so the page runs under the see-through bar.
        assertTrue(page[1] < nav[1]);
        tap(tab(2));
        assertTrue(drawerOpen());
        // Drawer type 0 scales the content to 80% instead of sliding it.
        assertEquals(0.8f, main.mDrawerLayout.getChildAt(0).getScaleX(), 0.01f);
    }

    private static int width(Drawable icon) {
        // getCurrent resolves a stateful drawable to the image for its present state; 0 means no
        // bitmap has arrived yet.
        Drawable d = icon.getCurrent();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    @Test
    public void webTabIconsShowTheirPressImageOnTheSelectedTabWhicheverImageLoadsFirst() throws Exception {
        final CountDownLatch press = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below to build the icon URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", e -> {
            // The press image is 20 px and the normal one 10 px, so a shown bitmap's width tells
            // which one it is.
            int size = e.getRequestURI().getPath().equals("/p.png") ? 20 : 10;
            try {
                // The press image is held back on the latch for up to 5 s, so the normal image
                // arrives first and the order is forced.
                if (size == 20) press.await(5, TimeUnit.SECONDS);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
                e.sendResponseHeaders(200, png.size());
                e.getResponseBody().write(png.toByteArray());
            } catch (InterruptedException ignored) {
            }
            e.close();
        });
        server.start();
        String at = "http://127.0.0.1:" + server.getAddress().getPort(), icons = "','style':2,'iconNormal':'" + at + "/n.png','iconPress':'" + at + "/p.png'}";
        List<LayoutItem> tabs = config.layoutConfig.getBottomConfig().getItems();
        tabs.set(0, item("{'name':'首页','url':'" + HOME + icons));
        tabs.set(1, item("{'name':'发现','url':'" + FIND + icons));
        start();
        Drawable on = ((ImageView) tab(0).findViewById(R.id.ivTabIcon)).getDrawable(), off = ((ImageView) tab(1).findViewById(R.id.ivTabIcon)).getDrawable();
        // Pump until the unselected tab shows its normal image, at most 300 rounds, before
        // releasing the press image.
        for (int i = 0; i < 300 && width(off) == 0; i++) ShareTest.pump();
        press.countDown();
        for (int i = 0; i < 300 && width(on) != 20; i++) ShareTest.pump();
        server.stop(0);
        // Selected tab ends on the 20 px press image and the unselected on the 10 px normal one,
        // though the press image loaded last.
        assertEquals("20 10", width(on) + " " + width(off));
    }

    @Test
    public void switchedOffBarsCopyrightTabsAndDrawerDoNotShow() {
        config.isNav = false;
        config.isCopyrightBtn = false;
        config.isBottomMenu = false;
        config.isLeftMenu = false;
        config.isSwipe = "0";
        start();
        for (int id : new int[]{R.id.navLayout, R.id.navLine, R.id.copyright, R.id.tabhostParent}) {
            assertEquals(View.GONE, view(id).getVisibility());
        }
        // With the left menu off the drawer is empty and locked closed, yet the home page still
        // loads.
        assertEquals(0, ((ViewGroup) view(R.id.left_menu_content)).getChildCount());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, main.mDrawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(HOME, web().getLastLoadedUrl());
    }

    @Test
    public void tabTapOpensItsPageAndReselectReloadsOrGoesBackToTheTabsHome() {
        start();
        tap(tab(1));
        assertEquals(FIND, web().getLastLoadedUrl());
        assertEquals("发现", main.title.getText());
        // Reselecting the current tab reloads the page.
        prepare("7");
        tap(tab(1));
        check("7");
        tap(tab(0));
        // With A on top of HOME, reselecting the home tab brings it back to its own URL.
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(A);
        tap(tab(0));
        assertEquals(HOME, webView().getUrl());
    }

    private ListView popupItems() {
        later();
        tap(tab(2));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Function 10 on the tab shows the action popup instead of running anything.
        assertTrue(popup instanceof ActionMenuPopuWindow && popup.isShowing());
        return popup.getContentView().findViewById(R.id.lvActionMenus);
    }

    @Test
    public void tabFunctionsZeroToTenAndThePopupMenusItems() {
        config.exitType = "0";
        grantScan();
        start();
        LayoutItem more = config.layoutConfig.getBottomConfig().getItems().get(2);
        // The same tab item is re-targeted on each pass; the new function takes effect on the next
        // tap without restarting.
        for (int f = 0; f <= 9; f++) {
            more.setBtnFunction(String.valueOf(f));
            prepare(more.getBtnFunction());
            tap(tab(2));
            check(more.getBtnFunction());
        }
        more.setBtnFunction("10");
        ListView items = popupItems();
        // Minimum list height for three 44 dp rows and two dividers; at density 1.5 with 1 px
        // dividers that is 3 × 66 + 2 = 200 px.
        int rows = 3 * Math.round(44 * app.getResources().getDisplayMetrics().density) + 2 * items.getDividerHeight();
        assertTrue(items.getLayoutParams().height + " < " + rows, items.getLayoutParams().height >= rows);
        assertEquals("帮助", text(items.getChildAt(2), R.id.tvMenuName));
        // Tapping an entry closes the popup and loads its URL; the second popup's first entry runs
        // function 1.
        items.performItemClick(items.getChildAt(2), 2, 2);
        idle();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(HELP, web().getLastLoadedUrl());
        items = popupItems();
        items.performItemClick(items.getChildAt(0), 0, 0);
        check("1");
    }

    @Test
    public void navButtonsRunTheirFunctionsZeroToEleven() {
        config.exitType = "0";
        grantScan();
        start();
        for (int f = 0; f <= 11; f++) {
            // Pause and resume make the screen pick up the changed left-button function.
            config.navBarLeftBtnFunction = String.valueOf(f);
            controller.pause().resume();
            prepare(config.navBarLeftBtnFunction);
            // Function 10 opens the top menu, covered in its own test, so this pass stops after
            // prepare.
            if (f == 10) continue;
            main.mLeftMenu.performClick();
            // Function 0 first asks the page for its share info by script; answering through the
            // bridge with empty strings then shows the share dialog that check("0") expects.
            if (f == 0) {
                assertTrue(lastJs().contains("window.webToNavite.onWebShareInfo("));
                ((WebJsToNative) web().getJavascriptInterface("webToNavite")).onWebShareInfo("", "", "");
            }
            // Function 11 sends the cache-clearing script instead of showing anything.
            if (f == 11) assertEquals(CLEAN_JS, lastJs());
            else check(config.navBarLeftBtnFunction);
        }
    }

    private void topItem(View button, int position) {
        later();
        button.performClick();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof TopMenuView && popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.topMenuRV);
        // Rows are fetched by adapter position, so the popup's list must already be laid out after
        // idle().
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (button == main.mLeftMenu) assertEquals("后退", text(item, R.id.tvTopMenuName));
        item.performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void navMenuButtonsDropTheTopMenusWhoseItemsLoadUrlsRunTelOrJsAndFunctions() {
        config.navBarLeftBtnFunction = "10";
        // The added entry's url is a bare script call, so tapping it, at position 4, runs it
        // through a javascript: URL.
        config.layoutConfig.getTopRightMenu().getItems().add(item("{'name':'清理','url':'BSL.cleanCache()'}"));
        start();
        prepare("6");
        topItem(main.mLeftMenu, 1);
        check("6");
        // Entry 3 loads HELP, entry 2 sends its tel: link to the page as a script, entry 4 runs
        // the cleaning call and entry 0 shares.
        topItem(main.share, 3);
        assertEquals(HELP, web().getLastLoadedUrl());
        topItem(main.share, 2);
        assertEquals("window.location.href = 'tel:10086'", lastJs());
        topItem(main.share, 4);
        assertEquals(CLEAN_JS, lastJs());
        prepare("0");
        topItem(main.share, 0);
        check("0");
    }

    @Test
    public void drawerItemsRunFunctionsZeroToEightOrLoadTheirUrl() {
        config.exitType = "0";
        List<LayoutItem> items = config.layoutConfig.getLeftConfig().getItems();
        items.add(item("{'name':'前进','functionFlag':'5'}"));
        items.add(item("{'name':'后退','functionFlag':'6'}"));
        grantScan();
        start();
        ListView list = (ListView) view(R.id.listView);
        // Flags in drawer row order: row 0 has no function and loads its URL; rows 8 and 9 are the
        // two items added above.
        String[] flags = {null, "0", "1", "2", "3", "4", "7", "8", "5", "6"};
        for (int i = 1; i < flags.length; i++) {
            prepare(flags[i]);
            list.performItemClick(list.getChildAt(i), i, i);
            check(flags[i]);
        }
        // Row 0 returns the page to HOME and closes the open drawer.
        web().pushEntryToHistory(A);
        main.openLeftMenu();
        assertTrue(drawerOpen());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(HOME, webView().getUrl());
        assertFalse(drawerOpen());
    }

    @Test
    public void backGoesBackInTheHistoryThenExitsAsTheSettingsSay() {
        start();
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(A);
        // With history the first back goes back one page and shows no toast.
        main.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(HOME, webView().getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        // Without history the first press only warns with a toast.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        // a second press within 2 s quits; exitType "0" asks first (never System.exit here)
        config.exitType = "0";
        main.onBackPressed();
        check("8");
        // With exit_mode "1" back goes straight to the exit dialog even with history, so goBack
        // stays at 1.
        config.exit_mode = "1";
        web().pushEntryToHistory(A);
        main.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        check("8");
        // With the exit dialog off the press goes back in history again and no dialog shows.
        config.isExitDialog = false;
        main.onBackPressed();
        assertEquals(2, web().getGoBackInvocations());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWithTheFocusInThePageGoesBackOnce() {
        start();
        View field = new View(main); // the page's focused input
        field.setFocusable(true);
        ((ViewGroup) webView()).addView(field, 10, 10);
        idle();
        assertTrue(field.requestFocus() && webView().hasFocus());
        web().pushEntryToHistory(HOME);
        web().pushEntryToHistory(A);
        // the window gives the key to the focused page first, then the activity's back
        assertFalse(webView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // A single activity back press then makes exactly one goBack.
        main.onBackPressed();
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(HOME, webView().getUrl());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}

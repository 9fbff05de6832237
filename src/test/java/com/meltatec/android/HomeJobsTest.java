/*
 * Checks the Home screen and its neighbours as a user and their pages reach them: the three web
 * tabs and the JS bridge object named "app", the float window of bookmarks, session refresh, the
 * unread badge, offline banner and retry, network broadcasts, scan-result routing, the
 * organization page, QR log-in and the single-page shell. Each test starts the local backend,
 * reads its root URL and resets the scan flag. It marks the device online and empties the saved
 * callback and URL cache keys; tearDown stops the backend and empties the shared bookmark list.
 * Screens are built through their activity controllers, and results are read from web view and
 * activity shadows.
 */
package com.meltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.activity.PayStatusActivity;
import com.meltatec.android.activity.QRLoginActivity;
import com.meltatec.android.activity.SelectOrganizationActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.broadcast.NetBroadcastReceiver;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.float_window_utils.BaseFloatDailog;
import com.meltatec.android.utlis.float_window_utils.FloatWindow;
import com.meltatec.android.utlis.float_window_utils.TagModel;
import com.meltatec.android.view.X5WebView;
import com.meltatec.android.zxing.CaptureActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.message.MessageFragment;
import app.message.MessageFragment2;
import app.message.WebHomeFragment;
import backend.BackendServer;
import bridge.JsBridge;
import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import network.ApiConfig;
import network.LocalBackend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Jobs J3 (on Home), J14, J15, J17, J18, J19, J20 (on Home), J34 and J40: home tabs, organization page, JS bridge, scan routing, QR log-in, float window, single-page shell, network changes. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The local backend's base URL, read after it starts; every page address below is built on it.
     */
    private String root;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        root = ApiConfig.localRoot();
        // Scan routing sets this to 1, so each test starts from 0.
        ApiConfig.fromScan = 0;
        setOnline(true);
        // Both keys start empty, so values saved by an earlier flow cannot steer routing or loads
        // in this test.
        SpHelper.putString(AppKeys.callbackKey, "");
        SpHelper.putString(AppKeys.saveUrlCacheValueKey, "");
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
        // The bookmark list lives on the application companion and is shared by every screen, so
        // float-window tests leave it set unless cleared here.
        MyApplication.Companion.setTagList(new ArrayList<>());
    }

    // ---- helpers ----

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when online; no active network at all when offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(X5WebView x5) {
        // X5WebView's underlying view is an android.webkit.WebView, so its shadow records the URLs
        // loaded, scripts evaluated and interfaces added.
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    private static X5WebView tabWeb(HomeActivity home, int tab) {
        // requireView throws if the tab's fragment has no view yet, so a tab must have been
        // created before it is read.
        return home.bottomAdapter.fragments.get(tab).requireView().findViewById(R.id.webView);
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted while Home is set up run before the test looks at it.
        idle();
        return home;
    }

    private static JsBridge bridge(X5WebView x5) {
        // The object pages reach as window.app; null if no interface was added under that name.
        return (JsBridge) web(x5).getJavascriptInterface("app");
    }

    private static Intent scanned(String text, String callBack) {
        Intent data = new Intent().putExtra("result", text);
        // "callBack" is added only when given, so routing that looks for it sees it absent
        // otherwise.
        if (callBack != null) data.putExtra("callBack", callBack);
        return data;
    }

    /** Hands [data] to [a] as the scanner's answer to a request-code-1 start. */
    private static void deliverScan(Activity a, int resultCode, Intent data) {
        Intent scan = new Intent(a, CaptureActivity.class);
        a.startActivityForResult(scan, JsBridge.SCAN_REQUEST_CODE);
        // Both records of the scanner start are taken off the shadow, so a later
        // getNextStartedActivity sees only what handling the result starts.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(scan, resultCode, data);
    }

    /** Logs the demo account in through the app's token refresh, so requests carry its bearer token. */
    private JsonObject get(String path) throws Exception {
        // A plain GET on the backend root plus path with no headers, parsed as a JSON object.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(root + path).build()).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject();
        }
    }

    // ---- J14 home ----

    @Test
    public void homeShowsTheThreeWebTabsOnHomeWithEachPageBridged() {
        // Logs in through the log-in screen and returns the intent it starts next, here the
        // organization page.
        Intent org = LocalBackend.logInOnScreen(null, "13800138000", "demo1234");
        SelectOrganizationActivity page = Robolectric.buildActivity(SelectOrganizationActivity.class, org).setup().get();
        String orgPage = root + "/mpm/#/home?userInfo={\"orgId\":\"org-1\",\"memberId\":\"m-1\"}";
        // Choosing an organization through the page's bridge saves the user info and starts Home.
        bridge(page.findViewById(R.id.webView)).parseUserInfo(orgPage);
        idle();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        idle();
        // The query the message and Mine pages must begin with, built from the tokens saved at
        // log-in.
        String tokens = "?access_token=" + SpHelper.getString(AppKeys.accessTokenKey) + "&refresh_token=" + SpHelper.getString(AppKeys.refreshTokenKey);
        assertEquals(3, home.bottomAdapter.getCount());
        assertTrue(home.bottomAdapter.getItem(0) instanceof MessageFragment2);
        assertTrue(home.bottomAdapter.getItem(1) instanceof WebHomeFragment);
        assertTrue(home.bottomAdapter.getItem(2) instanceof MessageFragment);
        // Home opens on the middle tab, whose page is the organization page chosen above.
        assertEquals(1, home.currentViewPagerItem());
        assertTrue(web(tabWeb(home, 1)).getLastLoadedUrl().startsWith(orgPage));
        home.selectViewPagerItem(0);
        idle();
        // The message tab's page is checked after selecting that tab; it carries the tokens
        // followed by further parameters.
        assertTrue(web(tabWeb(home, 0)).getLastLoadedUrl().startsWith(root + "/mpm/#/message" + tokens + "&"));
        assertTrue(((MessageFragment) home.bottomAdapter.getItem(2)).buildUrl().startsWith(root + "/mpm/#/my" + tokens + "&"));
        // every tab's page reaches the same `app` object (the Mine tab once registered it as java_obj)
        for (int tab = 0; tab < 3; tab++) assertNotNull("tab " + tab, bridge(tabWeb(home, tab)));
    }

    // ---- J20 the float window on Home ----

    /** Shows Home's float window with one bookmark to [jumpUrl] and opens its menu; gives the cells it put on screen. */
    @SuppressWarnings("unchecked")
    private static List<View> openFloatMenu(HomeActivity home, String jumpUrl) throws Exception {
        TagModel tag = new TagModel();
        tag.setListId("F1");
        tag.setName("Notes");
        tag.setJumpUrl(jumpUrl);
        // A single bookmark, put in the shared list the float window reads its cells from.
        MyApplication.Companion.setTagList(new ArrayList<>(Collections.singletonList(tag)));
        home.getFloatWindow().show();
        home.getFloatWindow().openOrCloseMenu();
        // The menu cells are kept in BaseFloatDailog's private viewArr, read by reflection; the
        // first must be attached to a parent.
        List<View> cells = (List<View>) WebViewJobsTest.field(home.getFloatWindow(), BaseFloatDailog.class, "viewArr");
        assertNotNull(cells.get(0).getParent());
        return cells;
    }

    @Test
    public void floatWindowTakesItsOpenMenuOffTheScreenWhenItCloses() throws Exception {
        HomeActivity home = home();
        View cell = openFloatMenu(home, ApiConfig.mpmBaseUrl + "/#/notes").get(0);
        // Both dismiss and homedismise must detach the open menu's cells, so none is left on
        // screen.
        home.getFloatWindow().dismiss();
        assertNull(cell.getParent());
        cell = openFloatMenu(home, ApiConfig.mpmBaseUrl + "/#/notes").get(0);
        home.getFloatWindow().homedismise();
        assertNull(cell.getParent());
    }

    @Test
    public void bookmarkCellHandsTheSessionOnlyToTheAppsOwnPages() throws Exception {
        HomeActivity home = home();
        SpHelper.putString(AppKeys.accessTokenKey, "t-1");
        openFloatMenu(home, ApiConfig.mpmBaseUrl + "/#/notes").get(0).findViewById(R.id.back_item).performClick();
        // A bookmark on the app's own pages gets the access token in its URL.
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("webUrl").contains("&access_token=t-1&"));
        openFloatMenu(home, "https://pages.other.test/notes").get(0).findViewById(R.id.back_item).performClick();
        String opened = shadowOf(home).getNextStartedActivity().getStringExtra("webUrl");
        // A bookmark on another host gets only an id parameter: neither the token nor memberId is
        // passed on.
        assertTrue(opened, opened.startsWith("https://pages.other.test/notes?id=") && !opened.contains("t-1") && !opened.contains("memberId="));
    }

    @Test
    public void floatWindowOutsideAScreenTakesTheOverlayWindowType() throws Exception {
        // Built with the application context rather than an activity, so the window must use the
        // overlay type.
        FloatWindow window = new FloatWindow(context, 0, 0, null);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) WebViewJobsTest.field(window, BaseFloatDailog.class, "wmParams");
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
    }

    // ---- J3 keep the session ----

    @Test
    public void homeRefreshesAnExpiredTokenWhenTheBookmarkListIsRefusedThenShowsTheBookmarks() throws Exception {
        Intent org = LocalBackend.logInOnScreen(null, "13800138000", "demo1234");
        SelectOrganizationActivity page = Robolectric.buildActivity(SelectOrganizationActivity.class, org).setup().get();
        // The member row created by the log-in; the bookmark is tied to it so the list request
        // finds it.
        String memberId = BackendServer.table("members").values().iterator().next().get("id").getAsString();
        bridge(page.findViewById(R.id.webView)).parseUserInfo(root + "/mpm/#/home?userInfo={\"orgId\":\"org-1\",\"memberId\":\"" + memberId + "\",\"orgName\":\"Demo\"}");
        idle();
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("memberId", memberId);
        bookmark.addProperty("orgId", "org-1");
        bookmark.addProperty("listId", "J3");
        bookmark.addProperty("name", "Notes");
        BackendServer.add("bookmarks", bookmark);
        String expired = SpHelper.getString(AppKeys.accessTokenKey);
        // Moves the backend clock one second past the access token's lifetime, so the token saved
        // at log-in is refused.
        BackendServer.clockOffsetSeconds = BackendServer.accessTtlSeconds + 1;

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        idle();
        // A different saved token shows the refresh ran; the bookmark list then loaded with its
        // one entry.
        assertFalse(expired.equals(SpHelper.getString(AppKeys.accessTokenKey)));
        assertEquals(1, MyApplication.Companion.getTagList().size());
        assertEquals("J3", MyApplication.Companion.getTagList().get(0).getListId());
        home.getFloatWindow().openOrCloseMenu();
        // The menu opened from the refreshed list holds exactly one cell.
        Object cells = WebViewJobsTest.field(home.getFloatWindow(), com.meltatec.android.utlis.float_window_utils.BaseFloatDailog.class, "viewArr");
        assertEquals(1, ((java.util.List<?>) cells).size());
    }

    @Test
    public void badgeShowsTheCountCapsAt99AndHidesAtZero() {
        HomeActivity home = home();
        TextView badge = home.findViewById(R.id.tv_msg_count);
        home.updateBadgeCount(7);
        assertEquals("7", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        // 120 exceeds 99, so the badge shows "99+"; at 0 it is hidden rather than showing "0".
        home.updateBadgeCount(120);
        assertEquals("99+", badge.getText().toString());
        home.updateBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void offlineShowsTheBannerAndRetryReloadsOnceOnline() {
        HomeActivity home = home();
        X5WebView webView = tabWeb(home, 2);
        View banner = home.bottomAdapter.getItem(2).requireView().findViewById(R.id.ll_not_network);
        setOnline(false);
        // Called directly to run the page-finished network check while offline, which shows the
        // banner.
        webView.getWebViewClient().onPageFinished(webView, "x");
        assertEquals(View.VISIBLE, banner.getVisibility());
        View retry = home.bottomAdapter.getItem(2).requireView().findViewById(R.id.stb_retry);
        retry.performClick();
        idle();
        // Retry while offline only asks for the network, with a toast.
        assertEquals(context.getString(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        retry.performClick();
        idle();
        // Retry once online reloads the current page through a script URL; the next page-finished
        // check hides the banner.
        assertEquals("javascript:window.location.reload( true )", web(webView).getLastLoadedUrl());
        webView.getWebViewClient().onPageFinished(webView, "x");
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** The device's WebView, keeping every address it is asked to load, in order. */
    @Implements(android.webkit.WebView.class)
    public static class LoadLog extends ShadowWebView {
        /**
         * Static, so it is shared by every web view and is cleared by the test before each retry.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            urls.add(url);
            // Only this overload with headers is logged; the real load still happens through the
            // super call.
            super.loadUrl(url, headers);
        }
    }

    @Test
    @Config(shadows = LoadLog.class)
    public void retryLoadsTheTabPageWithTheSessionsTokensAndParameters() {
        HomeActivity home = home();
        // Saved page addresses carrying old tokens, which retry must replace with the current
        // ones.
        SpHelper.putString(AppKeys.wapMessageKey, root + "/mpm/#/message?access_token=old&refresh_token=old");
        SpHelper.putString(AppKeys.wapMyKey, root + "/mpm/#/my?access_token=old&refresh_token=old");
        SpHelper.putString(AppKeys.accessTokenKey, "fresh");
        SpHelper.putString(AppKeys.refreshTokenKey, "fresh-r");
        // Indexed by tab; the middle entry is never used, since only tabs 0 and 2 are retried.
        String[] pages = {"message", null, "my"};
        for (int tab : new int[]{0, 2}) {
            LoadLog.urls.clear();
            home.bottomAdapter.getItem(tab).requireView().findViewById(R.id.stb_retry).performClick();
            String page = LoadLog.urls.get(0); // the reload script follows it
            // The rebuilt page has the fresh tokens first, followed by the fixed app parameters.
            assertTrue(page, page.startsWith(root + "/mpm/#/" + pages[tab] + "?access_token=fresh&refresh_token=fresh-r&appOrgType=group_1&apptype=mpm&appTypeCode="));
        }
    }

    // ---- J40 network changes reach the pages ----

    /**
     * A connectivity broadcast as Android delivers it to [screen]'s NetBroadcastReceiver, with the
     * screen as the receiver's context; false when that receiver is not registered for it.
     */
    private boolean broadcastNetworkChange(Activity screen) throws Exception {
        Object own;
        if (screen instanceof MainActivity) {
            // MainActivity exposes its receiver; HomeActivity keeps it in the private netReceiver
            // field, read by reflection.
            own = ((MainActivity) screen).receiver;
        } else {
            java.lang.reflect.Field f = HomeActivity.class.getDeclaredField("netReceiver");
            f.setAccessible(true);
            own = f.get(screen);
        }
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Matches by identity and by a filter for the connectivity action, so a receiver that
            // was unregistered is not found.
            if (w.broadcastReceiver == own && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Called directly with the screen as its context, as Android would deliver the
                // broadcast to that screen.
                w.broadcastReceiver.onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return true;
            }
        }
        return false;
    }

    @Test
    public void networkBroadcastTellsEveryHomeTabAndTheShell() throws Exception {
        HomeActivity home = home();
        setOnline(false);
        assertTrue(broadcastNetworkChange(home));
        // "0" is the offline status, sent to every tab under the default listener name.
        for (int tab = 0; tab < 3; tab++) assertEquals("listenInternet(\"0\")", web(tabWeb(home, tab)).getLastEvaluatedJavascript());

        // a page that named its own listener through the bridge hears under that name
        bridge(tabWeb(home, 1)).listenInternet("onNet");
        setOnline(true);
        broadcastNetworkChange(home);
        // After the page names its own listener, the online status "1" arrives under that name.
        assertEquals("onNet(\"1\")", web(tabWeb(home, 1)).getLastEvaluatedJavascript());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity shell = controller.get();
        setOnline(false);
        assertTrue(broadcastNetworkChange(shell));
        // The shell's page also hears under the name set earlier through Home's bridge.
        assertEquals("onNet(\"0\")", web(shell.webView).getLastEvaluatedJavascript());
        // the shell stops listening while paused
        controller.pause();
        // Once paused, the shell's receiver is no longer registered, so nothing is delivered.
        assertFalse(broadcastNetworkChange(shell));
    }

    // ---- J17 the bridge as a page calls it ----

    @Test
    public void bridgeCallsReachTheHomeScreenAndAnswerThePage() {
        HomeActivity home = home();
        JsBridge app = bridge(tabWeb(home, 1));
        app.updateBadgeCount(3);
        idle();
        assertEquals("3", ((TextView) home.findViewById(R.id.tv_msg_count)).getText().toString());

        // The bridge can switch tabs, and reading the current tab back gives 2.
        app.selectViewPagerItem(2);
        idle();
        assertEquals(2, app.currentViewPagerItem());

        // a location asked for without a fix answers a failure
        app.initLocationHelper("gotPlace");
        idle();
        // R.id.webView is found from Home's root, which takes the first view with that id.
        assertEquals("gotPlace({\"success\":false})", web((X5WebView) home.findViewById(R.id.webView)).getLastEvaluatedJavascript());

        // a message no native handler takes answers the page's callback, in the tab shown
        app.postMessage("{\"func\":\"noSuchFunc\",\"callback\":\"done\"}");
        idle();
        // An unknown func still calls the callback with no argument, in the web view of the tab
        // now shown, tab 2.
        assertEquals("done()", web(tabWeb(home, 2)).getLastEvaluatedJavascript());

        // bad JSON and a message without func are dropped
        app.postMessage("{not json");
        app.postMessage("{\"callback\":\"never\"}");
        idle();
        // The last script is still "done()", so neither bad message made a call.
        assertEquals("done()", web(tabWeb(home, 2)).getLastEvaluatedJavascript());

        app.setHomeRefreshParam("v1");
        idle();
        ((MessageFragment) home.bottomAdapter.getItem(2)).refreshHomePage();
        // The refresh parameter is used once: the next refresh passes no argument.
        assertEquals("javascript:homePageNeedRefresh('v1')", web(tabWeb(home, 2)).getLastEvaluatedJavascript());
        ((MessageFragment) home.bottomAdapter.getItem(2)).refreshHomePage();
        assertEquals("javascript:homePageNeedRefresh()", web(tabWeb(home, 2)).getLastEvaluatedJavascript());
    }

    // ---- J18 scanning and routing the result ----

    @Test
    public void scannerStartedByThePageHandsItsTextBackToTheCallback() {
        HomeActivity home = home();
        bridge(tabWeb(home, 1)).openCapture("gotQr");
        idle();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is started for a result with the bridge's scan request code, which is how
        // its answer is routed back.
        assertEquals(JsBridge.SCAN_REQUEST_CODE, started.requestCode);

        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // The scanned text is handed in directly; the scanner finishes with RESULT_OK and the text
        // in its result.
        scanner.handleVoucherCode("https://x.example/appGetNewQRUrl?id=9");
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("gotQr(\"https:\\/\\/x.example\\/appGetNewQRUrl?id=9\")",
                web((X5WebView) home.findViewById(R.id.webView)).getLastEvaluatedJavascript());
    }

    @Test
    public void homeRoutesQrLoginCodeUrlsAndUnknownText() {
        HomeActivity home = home();
        deliverScan(home, Activity.RESULT_OK, scanned("mpm://qrlogin?loginType=web&uuid=5", null));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(QRLoginActivity.class.getName(), next.getComponent().getClassName());
        // A qrlogin link opens the QR log-in screen, which is handed the whole scanned text.
        assertEquals("mpm://qrlogin?loginType=web&uuid=5", next.getStringExtra(AppKeys.qrCodeResultKey));

        SpHelper.putString(AppKeys.qrCodePostfixKey, "7");
        deliverScan(home, Activity.RESULT_OK, scanned("https://qrcode.vendor.example/c/1", null));
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // With the postfix "7" saved, the scanned address opens with "?7" appended, giving
        // ".../c/1?7", and the scan flag becomes 1.
        assertEquals("https://qrcode.vendor.example/c/1?7", next.getStringExtra("webUrl"));
        assertEquals(1, ApiConfig.fromScan);

        deliverScan(home, Activity.RESULT_OK, scanned("hello <b>", null));
        next = shadowOf(home).getNextStartedActivity();
        // Text that is not an address opens a web page with the text HTML-escaped, "<" becoming
        // "&lt;".
        assertTrue(next.getStringExtra("webUrl").contains("hello &lt;b&gt;"));

        // scanned text goes to the page as one quoted JS string, its quotes escaped
        deliverScan(home, Activity.RESULT_OK, scanned("scan:A\"B", null));
        // The "scan:" prefix is removed and the rest goes to scanCodeFun, with its quote escaped.
        assertEquals("scanCodeFun(\"A\\\"B\")", web(tabWeb(home, 1)).getLastEvaluatedJavascript());
        deliverScan(home, Activity.RESULT_OK, scanned("joinOrg=\"9\"", null));
        assertEquals("QRJoinOrg(\"joinOrg=\\\"9\\\"\")", web((X5WebView) home.findViewById(R.id.webView)).getLastEvaluatedJavascript());
        // a cancelled scan (no data) starts nothing
        deliverScan(home, Activity.RESULT_CANCELED, null);
        // A cancelled scan with no data starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeOpensPayStatusForAPayCodeAndHandsATicketMachineToThePage() {
        HomeActivity home = home();
        SpHelper.putString(AppKeys.orgIdViewKey, "org-1");
        JsonObject machine = new JsonObject();
        machine.addProperty("name", "Locker");
        machine.addProperty("price", "2.50");
        machine.addProperty("orgId", "org-1");
        // A priced machine for the saved organization; its id forms the scanned address.
        String id = BackendServer.add("machines", machine).get("id").getAsString();
        deliverScan(home, Activity.RESULT_OK, scanned(ApiConfig.iotPlatformUrl + "/machine/" + id, null));
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PayStatusActivity.class.getName(), next.getComponent().getClassName());
        PayStatusActivity pay = Robolectric.buildActivity(PayStatusActivity.class, next).setup().get();
        assertEquals("Locker 2.50", pay.statusText.getText().toString());
        // Opening the pay screen creates a payment row, looked up by the screen's payId, in the
        // pending state.
        assertEquals("pending", BackendServer.table("payments").get(pay.payId).get("status").getAsString());

        machine.remove("price"); // a ticket machine: the page sells
        id = BackendServer.add("machines", machine).get("id").getAsString();
        deliverScan(home, Activity.RESULT_OK, scanned(ApiConfig.iotPlatformUrl + "/machine/" + id, null));
        idle();
        // A machine without a price starts nothing; its name is handed to the page through
        // ticketMachineFun.
        assertEquals("ticketMachineFun(\"mpmsell#200#Locker\")", web(tabWeb(home, 1)).getLastEvaluatedJavascript());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- J15 organization page ----

    @Test
    public void organizationPageChosenThroughTheBridgeOpensHome() {
        Intent start = new Intent(context, SelectOrganizationActivity.class).putExtra("webUrl", root + "/mpm/#/org");
        SelectOrganizationActivity page = Robolectric.buildActivity(SelectOrganizationActivity.class, start).setup().get();
        X5WebView webView = page.findViewById(R.id.webView);
        // The page loads exactly the webUrl it was started with.
        assertEquals(root + "/mpm/#/org", web(webView).getLastLoadedUrl());

        String url = root + "/mpm/#/home?userInfo={\"orgId\":\"org-1\",\"memberId\":\"m-1\",\"orgName\":\"Demo\"}";
        bridge(webView).parseUserInfo(url);
        idle();
        // The chosen page's address, organization and member are saved before Home starts and the
        // page finishes.
        assertEquals(url, SpHelper.getString(AppKeys.saveUrlCacheValueKey));
        assertEquals("org-1", SpHelper.getString(AppKeys.orgIdViewKey));
        assertEquals("m-1", SpHelper.getString(AppKeys.memberIdKey));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void organizationPageRoutesJoinOrgAndQrLoginScans() {
        Intent start = new Intent(context, SelectOrganizationActivity.class).putExtra("webUrl", root + "/mpm/#/org");
        SelectOrganizationActivity page = Robolectric.buildActivity(SelectOrganizationActivity.class, start).setup().get();
        deliverScan(page, Activity.RESULT_OK, scanned("https://x.example/joinOrg?code=\"9\"", null));
        // the text goes as one quoted JS string, its quotes escaped
        assertEquals("QRJoinOrg(\"https:\\/\\/x.example\\/joinOrg?code=\\\"9\\\"\")",
                web((X5WebView) page.findViewById(R.id.webView)).getLastEvaluatedJavascript());
        deliverScan(page, Activity.RESULT_OK, scanned("mpm://qrlogin?loginType=web&uuid=1", null));
        assertEquals(QRLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- J19 QR log-in confirm ----

    @Test
    public void qrLoginConfirmMarksTheCodeConfirmedForTheUser() throws Exception {
        LocalBackend.logIn(context);
        // A new code is asked for over plain HTTP; its object carries both the qrCode text and the
        // uuid used to read its status.
        JsonObject qr = get("/usercenter/qrlogin/new").getAsJsonObject("object");
        Intent start = new Intent(context, QRLoginActivity.class).putExtra(AppKeys.qrCodeResultKey, qr.get("qrCode").getAsString());
        QRLoginActivity screen = Robolectric.buildActivity(QRLoginActivity.class, start).setup().get();
        screen.findViewById(R.id.qr_login_confirm).performClick();
        idle();
        assertEquals(context.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        JsonObject status = get("/usercenter/qrlogin/status?uuid=" + qr.get("uuid").getAsString()).getAsJsonObject("object");
        // Confirming marks the code confirmed for the logged-in user and closes the screen.
        assertEquals("confirmed", status.get("status").getAsString());

        // the same code again has been used: failure is shown
        QRLoginActivity again = Robolectric.buildActivity(QRLoginActivity.class, start).setup().get();
        again.findViewById(R.id.qr_login_confirm).performClick();
        idle();
        // A code already confirmed fails on a second confirm.
        assertEquals(context.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrLoginCancelClosesWithoutConfirming() throws Exception {
        JsonObject qr = get("/usercenter/qrlogin/new").getAsJsonObject("object");
        Intent start = new Intent(context, QRLoginActivity.class).putExtra(AppKeys.qrCodeResultKey, qr.get("qrCode").getAsString());
        QRLoginActivity screen = Robolectric.buildActivity(QRLoginActivity.class, start).setup().get();
        screen.findViewById(R.id.qr_login_cancel).performClick();
        assertTrue(screen.isFinishing());
        // Cancelling only closes; the code stays "waiting" on the backend.
        assertEquals("waiting", get("/usercenter/qrlogin/status?uuid=" + qr.get("uuid").getAsString())
                .getAsJsonObject("object").get("status").getAsString());
    }

    // ---- J34 single-page shell ----

    @Test
    public void shellLoadsThePageBridgesItAndReturnsTheChosenFile() {
        LocalBackend.addEnterpriseUser("ACME7", "wile", "coyote99");
        Intent next = LocalBackend.logInOnScreen("ACME7", "wile", "coyote99");
        // An enterprise log-in leads to the single-page shell instead of the organization page.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity shell = controller.get();
        // The shell's page gets the saved tokens and the company code the user logged in with.
        assertEquals(root + "/mpm/#/home?access_token=" + SpHelper.getString(AppKeys.accessTokenKey) + "&refresh_token="
                + SpHelper.getString(AppKeys.refreshTokenKey) + "&company_code=ACME7", web(shell.webView).getLastLoadedUrl());
        assertTrue(shell.companyCode);
        assertNotNull(bridge(shell.webView));

        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        // Only the mode and accepted types carry values; the rest return null or false.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        assertTrue(shell.webView.getWebChromeClient().onShowFileChooser(shell.webView, callback, params));
        ShadowActivity.IntentForResult chooser = shadowOf(shell).getNextStartedActivityForResult();
        // The chooser is started with the shell's own request code, which routes its result back
        // to this callback.
        assertEquals(shell.chooserRequest, chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen.get()[0]);
        // a camera answers with an empty intent: the photo is the file the shell named for it
        shell.webView.getWebChromeClient().onShowFileChooser(shell.webView, callback, params);
        chooser = shadowOf(shell).getNextStartedActivityForResult();
        shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        // With no data in the result, the shell answers with the Uri it prepared for a camera
        // photo.
        assertEquals(shell.imageUri, chosen.get()[0]);

        // a cancelled chooser answers null, so the page can pick again
        shell.webView.getWebChromeClient().onShowFileChooser(shell.webView, callback, params);
        chooser = shadowOf(shell).getNextStartedActivityForResult();
        shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // Cancelling answers null, which frees the page to open the chooser again.
        assertNull(chosen.get());

        shell.notifyNetworkChanged(1);
        // Without a listener named by the page, the shell uses the default name listenInternet.
        assertEquals("listenInternet(\"1\")", web(shell.webView).getLastEvaluatedJavascript());
        // Runs the shell through the rest of its lifecycle, so its receiver is unregistered before
        // the next test.
        controller.pause().stop().destroy();
    }
}

/*
 * Exercises push delivery, server pop-up notices, the update prompt, the language choice, crash
 * reporting, banner caching and the preload service under Robolectric, against LocalBackend and
 * its BackendServer tables, then checks the smaller rules these rest on. Every test depends on
 * setUp having run first: it starts the local backend, resets static pop-up and badge state, and
 * stores org-1 as the current organization. The helpers read results back from Robolectric
 * shadows: started activities and services, badge broadcasts and the latest dialog. The push SDK
 * classes are driven through their deliver methods, and many assertions depend on the order in
 * which the started-activity queue is drained.
 */
package com.meltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.resource.AppStatus;
import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.activity.LoginActivity;
import com.meltatec.android.activity.MoreLanguageActivity;
import com.meltatec.android.activity.OpenClickActivity;
import com.meltatec.android.activity.ShowAgreementActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.MessagePopModel;
import com.meltatec.android.model.PictureModel;
import com.meltatec.android.networks.HashMapNull;
import com.meltatec.android.networks.HttpsUploadFileManager;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.service.AdvanceLoadX5Service;
import com.meltatec.android.service.MyGTIntentService;
import com.meltatec.android.service.MyReceiver;
import com.meltatec.android.utlis.ActivityStack;
import com.meltatec.android.utlis.AliasPushHelper;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.BadgeUtils;
import com.meltatec.android.utlis.LocaleUtils;
import com.meltatec.android.utlis.MessagePopHelper;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.SpUtils;
import com.meltatec.android.utlis.UpdateChecker;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.ProfileConfig;
import network.ApiConfig;
import network.LocalBackend;
import network.RxSchedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import push.PushResultHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push messages (JPush, Getui, Meizu stand-ins), server pop-up notices, the update prompt, the language
 * choice, crash reports, the banner refresh and the X5 preload, each from its start, against the
 * backend stand-in; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndBackgroundJobsTest {
    /**
     * The Robolectric application that every push, broadcast and started activity goes through, so
     * its shadow is where all of them are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The backend must be running before anything else here, because the log-in, notice fetch,
        // release check and crash report tests all reach it.
        LocalBackend.start();
        ActivityStack.Companion.putInstance(null); // a fresh process: no screen open
        SpUtils.instances.clear(); // this test's preferences, not a cached earlier file
        // The pop-up helper and the badge counters are static, so they are reset here to keep one
        // test's dialog, queue or count from carrying into the next.
        MessagePopHelper.dialog = null;
        MessagePopHelper.messageQueue = new ArrayList<>();
        MyReceiver.Companion.setCount(0);
        MyGTIntentService.badgeCount = 0;
        // setState(1) is the app status every test starts from; the shown code does not say what
        // the value stands for.
        AppStatus.getInstance().setState(1);
        // Both keys hold org-1, which is the organization that pop-ups and notices are matched
        // against and that crash reports carry.
        SpHelper.putString(AppKeys.saveUrlCacheValueKey, "{\"orgId\":\"org-1\"}");
        SpHelper.putString(AppKeys.orgIdViewKey, "org-1");
    }

    @After
    public void tearDown() {
        // Only the latest dialog is dismissed here, which is why the language test dismisses each
        // terms dialog itself inside its loop.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) d.dismiss();
        LocalBackend.stop();
    }

    // ------------------------------------------------------------------ helpers

    private MoreLanguageActivity openScreen() {
        // Calling setup() takes the screen through create, start and resume, so whatever a resumed
        // screen triggers, such as the notice fetch, has already run when this returns.
        return Robolectric.buildActivity(MoreLanguageActivity.class).setup().get();
    }

    private static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments are read as key/value pairs and every value is stored as a string; an odd
        // count throws ArrayIndexOutOfBoundsException on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The webUrl of the WebViewActivity started since the last call, null if none. */
    private String openedPage() {
        // The loop drains the whole started-activity queue and keeps the last WebViewActivity URL,
        // so the next call sees only activities started after this one. Tests that need the order
        // of starts read the queue directly instead.
        String url = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WebViewActivity.class.getName())) url = i.getStringExtra("webUrl");
        return url;
    }

    private void appImportance(int importance) {
        // Replaces the process list with a single entry for this package, so the app's foreground
        // check sees exactly the importance given here.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
    }

    private ActivityManager.RunningTaskInfo ownTask() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task whose base and top are both OpenClickActivity, standing for a task of this app
        // that has no other screen open.
        task.baseActivity = task.topActivity = new ComponentName(app, OpenClickActivity.class);
        return task;
    }

    private int badge() {
        // Starts at -1 and keeps the badge_count of the last matching broadcast, so the result is
        // the latest badge value, or -1 if none was sent.
        int n = -1;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (BadgeUtils.ACTION_BADGE_COUNT_UPDATE.equals(i.getAction())) n = i.getIntExtra("badge_count", -1);
        return n;
    }

    private static Dialog shownDialog() {
        // A dialog that has already been dismissed counts as none, so assertNull(shownDialog())
        // also passes after a pop-up is closed.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String popTitle() {
        return MessagePopHelper.titleView.getText().toString();
    }

    private JsonObject notice(String id, String title, String clickUrl) {
        // msgType is "0" and picUrl is empty; an empty clickUrl is what leaves the detail button
        // hidden in the notice test.
        JsonObject n = json("id", id, "orgId", "org-1", "title", title, "msgText", title + " text", "msgType", "0", "picUrl", "", "clickUrl", clickUrl);
        return BackendServer.add("notices", n);
    }

    // ------------------------------------------------------------------ J35 push messages

    @Test
    public void jpushMessagePopsUpNotificationsSetTheBadgeAndATapOpensThePage() {
        // A screen has to be open for the JPush pop-up to have something to show its dialog over.
        openScreen();
        // filterPop "1" marks the message as a pop-up, and its orgId matches the org-1 set in
        // setUp.
        String pop = "{\"filterPop\":\"1\",\"orgId\":\"org-1\",\"title\":\"Fire drill\",\"content\":\"At 3 pm\",\"pushType\":\"0\",\"popId\":\"p1\"}";
        JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, null, "x", pop);
        idle();
        assertNotNull(shownDialog());
        assertEquals("Fire drill", popTitle());
        // a pop-up for another organization is dropped
        MessagePopHelper.dismissDialog();
        // popId is changed along with the organization, so the rejection is caused by org-2 alone
        // and not by a repeated id.
        JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, null, "x", pop.replace("org-1", "org-2").replace("p1", "p2"));
        idle();
        assertNull(shownDialog());

        // A click2url extra carries the page that a tap on the notification should open.
        String link = "{\"click2url\":\"http://127.0.0.1/mpm/#/notice?id=7\"}";
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "News", "n1", link);
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "News", "n2", link);
        idle();
        assertEquals(2, badge());
        // The token is stored before the tap so the opened URL can be checked for it: the page's
        // own hash route is followed by &access_token=tok&.
        SpHelper.putString(AppKeys.accessTokenKey, "tok");
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "News", "n1", link);
        idle();
        assertEquals(1, badge());
        String page = openedPage();
        // Two arrivals raised the badge to 2, and one tap lowers it to 1.
        assertTrue(page, page.startsWith("http://127.0.0.1/mpm/#/notice?id=7&access_token=tok&"));
        assertTrue(page, page.contains("&closeWb=1&hideHeader=1"));
        // a link to another host opens without the session
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "News", "n2", "{\"click2url\":\"https://elsewhere.example/#/n\"}");
        idle();
        // For a link to another host only the language and the display flags are appended, and no
        // access_token.
        assertEquals("https://elsewhere.example/#/n&lang=en_US&closeWb=1&hideHeader=1", openedPage());
    }

    @Test
    public void getuiPassThroughOpensThePageAndANotificationFetchesTheServersNotices() {
        // Logging in gives the session a token, which the opened pages below must carry.
        LocalBackend.logIn(app);
        AliasPushHelper.initPushSdk(app); // as StartActivity does: registers MyGTIntentService
        // initPushSdk has just registered MyGTIntentService, so this pass-through message reaches
        // it and it starts the page at once, with no idle() needed.
        PushManager.getInstance().deliverTransmitMessage(app, "{\"click2url\":\"http://127.0.0.1/mpm/#/task?id=3\"}".getBytes());
        assertTrue(openedPage().startsWith("http://127.0.0.1/mpm/#/task?id=3&access_token="));
        PushManager.getInstance().deliverTransmitMessage(app, "{\"click2url\":\"https://elsewhere.example/#/t\"}".getBytes());
        assertEquals("https://elsewhere.example/#/t&lang=en_US&closeWb=1&hideHeader=1", openedPage());

        // in front, a link that is no pop-up opens over the app; behind (its task still listed), over a new home
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        byte[] link = "{\"click2url\":\"http://127.0.0.1/mpm/#/a\",\"filterPop\":\"0\"}".getBytes();
        // filterPop "0" makes this an ordinary link and not a pop-up; with the app in front only
        // the page is started.
        PushManager.getInstance().deliverTransmitMessage(app, link);
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The app is now behind but its task is still listed, so the page is started first and
        // HomeActivity after it; both starts are read in that order.
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(ownTask()));
        PushManager.getInstance().deliverTransmitMessage(app, link);
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The notice is stored before a screen opens, so that the notification arriving next makes
        // the service fetch it and show it.
        notice("n1", "Server notice", "");
        openScreen();
        // The delivered notification raises the service's static badgeCount from the 0 set in
        // setUp to 1.
        PushManager.getInstance().deliverNotification(app, "New notice", "see app", false);
        assertEquals(1, MyGTIntentService.badgeCount);
        assertEquals("Server notice", popTitle());
        assertNotNull(shownDialog());
    }

    @Test
    public void meizuNotificationsReachTheAppThroughTheJPushPlugin() {
        // The broadcast is limited to this package and carries the method name, the title and the
        // click2url payload; the arrival and the click differ only in EXTRA_METHOD.
        Intent arrived = new Intent(MzPushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MzPushMessageReceiver.EXTRA_METHOD, "notification_arrived").putExtra(MzPushMessageReceiver.EXTRA_TITLE, "Hi")
                .putExtra(MzPushMessageReceiver.EXTRA_SELF_DEFINE, "{\"click2url\":\"http://127.0.0.1/mpm/#/mz\"}");
        // The receiver updates the badge through the main looper, so idle() must run before
        // badge() is read.
        app.sendBroadcast(arrived);
        idle();
        assertEquals(1, badge());
        // A copy of the arrival intent with only the method changed stands for the tap, which
        // brings the badge back from 1 to 0.
        app.sendBroadcast(new Intent(arrived).putExtra(MzPushMessageReceiver.EXTRA_METHOD, "notification_clicked"));
        idle();
        assertEquals(0, badge());
        assertTrue(openedPage().startsWith("http://127.0.0.1/mpm/#/mz&access_token="));
    }

    @Test
    @Config(qualifiers = "ms-rMY")
    public void aVendorChannelTapIsReportedAndOpensThePageInTheAppsLanguage() {
        // rom_type and n_extras carry the vendor channel and the target page, and msg_id is what
        // the tap is reported under.
        String extra = "{\"msg_id\":\"m-7\",\"rom_type\":3,\"n_title\":\"T\",\"n_extras\":\"http://127.0.0.1/mpm/#/v?id=7\"}";
        // the tap's own task is listed, but no screen of the app is open: home goes under the page
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(ownTask()));
        // Because the task is listed, OpenClickActivity starts the page first and HomeActivity
        // second, then finishes itself.
        OpenClickActivity tap = Robolectric.buildActivity(OpenClickActivity.class,
                new Intent(app, OpenClickActivity.class).putExtra("JMessageExtra", extra)).setup().get();
        assertTrue(JPushInterface.reported.contains("m-7"));
        assertTrue(tap.isFinishing());
        // The first start is read directly, not through openedPage(), so that HomeActivity can
        // still be checked as the second start.
        String page = shadowOf(app).getNextStartedActivity().getStringExtra("webUrl");
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The ms-rMY qualifier on this test is what produces lang=ms_MY.
        assertTrue(page, page.startsWith("http://127.0.0.1/mpm/#/v?id=7&access_token=") && page.contains("&lang=ms_MY&"));
        // The same tap to another host gets no token; openedPage() drains the queue, so only this
        // tap's page is returned.
        Robolectric.buildActivity(OpenClickActivity.class, new Intent(app, OpenClickActivity.class)
                .putExtra("JMessageExtra", extra.replace("http://127.0.0.1/mpm", "https://elsewhere.example"))).setup();
        assertEquals("https://elsewhere.example/#/v?id=7&lang=ms_MY&closeWb=1&hideHeader=1", openedPage());
    }

    @Test
    public void aliasBoundOnLogInAndUnboundOnLogOutReachesThePushResultHandler() {
        AliasPushHelper.bindAlias(app, "user-42");
        // idle() lets any result posted to the main looper reach PushResultHandler before its
        // alias is read.
        idle();
        assertEquals("user-42", PushResultHandler.getInstance().getAlias());
        AliasPushHelper.unbindAlias(app);
        idle();
        assertNull(PushResultHandler.getInstance().getAlias());
    }

    @Test
    public void popUpPushesWithNoScreenOpenDoNotCrash() {
        // The orgId ALLORG is used instead of org-1; with no screen in ActivityStack (cleared in
        // setUp), none of the three deliveries below may show a dialog or throw.
        String pop = "{\"filterPop\":\"1\",\"orgId\":\"ALLORG\",\"title\":\"T\",\"content\":\"C\",\"pushType\":\"0\",\"popId\":\"p9\"}";
        JPushInterface.deliver(app, JPushInterface.ACTION_MESSAGE_RECEIVED, null, "x", pop);
        idle();
        AliasPushHelper.initPushSdk(app);
        PushManager.getInstance().deliverTransmitMessage(app, pop.getBytes());
        PushManager.getInstance().deliverNotification(app, "T", "C", false);
        assertNull(shownDialog());
        // The notification is still counted on the badge even though nothing was shown.
        assertEquals(1, MyGTIntentService.badgeCount);
    }

    // ------------------------------------------------------------------ J36 server pop-up notices

    @Test
    public void noticesShowOneByOneAreMarkedReadAndOpenTheirDetail() {
        LocalBackend.logIn(app);
        notice("n1", "First", "");
        notice("n2", "Second", "http://127.0.0.1/mpm/#/detail?id=2");
        // returning to the app on the screen it was left from fetches the notices; the app is still in
        // front while the screen pauses, and behind once it stops
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // The app is marked as in front while the screen pauses and as behind only once it stops,
        // so the code sees a real move to the background.
        ActivityController<MoreLanguageActivity> left = Robolectric.buildActivity(MoreLanguageActivity.class).setup().pause();
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        left.stop();
        // Going to the background by itself shows nothing; the notices are fetched when a screen
        // is opened again.
        assertNull(shownDialog());
        openScreen();
        assertNotNull(shownDialog());
        assertEquals("First", popTitle());
        // The first notice has an empty clickUrl, so its detail button stays INVISIBLE.
        assertEquals(View.INVISIBLE, MessagePopHelper.detailButton.getVisibility());

        // Closing a notice marks it read on the server (readBy) and moves the queue on to the next
        // one.
        MessagePopHelper.popView.findViewById(R.id.messagepop_close).performClick();
        assertEquals("Second", popTitle());
        assertTrue(BackendServer.table("notices").get("n1").has("readBy"));

        // Opening the detail clears the static dialog, marks the second notice read, and opens its
        // clickUrl with env, orgId and the session token appended.
        MessagePopHelper.detailButton.performClick();
        assertNull(MessagePopHelper.dialog);
        assertTrue(BackendServer.table("notices").get("n2").has("readBy"));
        String page = openedPage();
        assertTrue(page, page.startsWith("http://127.0.0.1/mpm/#/detail?id=2&env="));
        assertTrue(page, page.contains("&orgId=org-1&") && page.contains("&access_token=" + SpHelper.getString(AppKeys.accessTokenKey)));
    }

    // ------------------------------------------------------------------ J37 update prompt

    private MoreLanguageActivity screenAtVersion(String version, String latest, String min) {
        // This changes the installed versionName that the update check compares against the
        // release.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
        // Platform type "1" is the release kind the check looks for; min may be empty, as in the
        // one-day test.
        BackendServer.add("releases", json("releasePlatformType", "1", "versionNumber", latest, "minVersionNumber", min));
        return openScreen();
    }

    @Test
    public void optionalUpdateCanBePutOffForcedUpdateCannot() {
        LocalBackend.logIn(app);
        // Current 1.5.0, latest 2.0.0, minimum 1.0.0: the current version is below the latest but
        // not below the minimum, so the prompt is optional and shows "later".
        MoreLanguageActivity screen = screenAtVersion("1.5.0", "2.0.0", "1.0.0");
        UpdateChecker.INSTANCE.checkUpdate(screen);
        Dialog optional = shownDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.upgrade_later).getVisibility());
        optional.findViewById(R.id.upgrade_later).performClick();
        assertFalse(optional.isShowing());

        // With the minimum now at 1.8.0 and the current version at 1.5.0, the version is below the
        // minimum, so the update is forced and "later" is GONE.
        BackendServer.add("releases", json("releasePlatformType", "1", "versionNumber", "2.1.0", "minVersionNumber", "1.8.0"));
        // The check flag is set back to "0" before each further check in these tests; the forced
        // case leaves it at "0" afterwards.
        SpHelper.putString(AppKeys.upgradeCheckKey, "0");
        UpdateChecker.INSTANCE.checkUpdate(screen);
        Dialog forced = shownDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.upgrade_later).getVisibility());
        assertEquals("0", SpHelper.getString(AppKeys.upgradeCheckKey)); // asks again next time
        // In the forced case the dialog stays open after "now", and the store page for this
        // package is started.
        forced.findViewById(R.id.upgrade_now).performClick();
        assertTrue(forced.isShowing());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    // ------------------------------------------------------------------ J38 language

    @Test
    public void choosingChineseOrMalayTranslatesLogInAndTheTermsLinks() {
        // Index 0 is Chinese and index 1 is Malay; the saved language codes are i + 2, which gives
        // 2 and 3.
        int[] options = {R.id.chinese, R.id.malaysian};
        String[][] expected = {
                {"chinese", "zh", "登录", "注册", "忘记密码？", "《MPM用户服务协议》", "《MPM应用隐私政策》"},
                {"malaysian", "ms", "Log masuk", "Daftar", "Lupa kata laluan?", "Syarat Guna", "Polisi Data"}};
        for (int i = 0; i < 2; i++) {
            String[] e = expected[i];
            MoreLanguageActivity screen = openScreen();
            screen.findViewById(options[i]).performClick();
            screen.findViewById(R.id.save_lang).performClick();
            // The choice is saved in two places: as a number through LocaleUtils and as a name
            // under "morelang". The screen's locale changes as well.
            assertEquals(i + 2, LocaleUtils.getSavedLanguage(screen));
            assertEquals(e[0], SpHelper.getString("morelang"));
            assertEquals(e[1], screen.getResources().getConfiguration().locale.getLanguage());
            Intent toLogIn = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), toLogIn.getComponent().getClassName());

            // the log-in screen opened after saving reads in the chosen language
            LoginActivity logIn = Robolectric.buildActivity(LoginActivity.class, toLogIn).setup().get();
            // The log-in screen is built from the very intent that saving started, so its labels
            // show the language the save applied.
            assertEquals(e[2], ((TextView) logIn.findViewById(R.id.stb_login)).getText().toString());
            assertEquals(e[3], ((TextView) logIn.findViewById(R.id.tv_register)).getText().toString());
            assertEquals(e[4], ((TextView) logIn.findViewById(R.id.tv_forget_password)).getText().toString());

            // the terms dialog's two links cover exactly the two document names
            Robolectric.buildActivity(ShowAgreementActivity.class).setup();
            // The terms dialog's message must hold exactly two ClickableSpans, and their ranges
            // must cover the two document names in the chosen language.
            Spanned msg = (Spanned) ((TextView) shownDialog().findViewById(android.R.id.message)).getText();
            ClickableSpan[] links = msg.getSpans(0, msg.length(), ClickableSpan.class);
            assertEquals(2, links.length);
            assertEquals(e[5], msg.subSequence(msg.getSpanStart(links[0]), msg.getSpanEnd(links[0])).toString());
            assertEquals(e[6], msg.subSequence(msg.getSpanStart(links[1]), msg.getSpanEnd(links[1])).toString());
            shownDialog().dismiss();
        }

        // the same language again: saved, log-in opened, this screen closed
        ActivityController<MoreLanguageActivity> again = Robolectric.buildActivity(MoreLanguageActivity.class).setup();
        // Malay is already the saved language after the loop, so choosing it again checks the case
        // where the language does not change.
        again.get().findViewById(R.id.malaysian).performClick();
        again.get().findViewById(R.id.save_lang).performClick();
        assertTrue(again.get().isFinishing());
    }

    // ------------------------------------------------------------------ J39 crash reports

    @Test
    public void anUncaughtCrashIsReportedToTheServerBeforeTheProcessEnds() throws Exception {
        LocalBackend.logIn(app);
        // Clearing the handler removes any override of the io scheduler, so the report is sent the
        // way it would be on a device.
        RxJavaPlugins.setIoSchedulerHandler(null); // the report goes out on its own thread, as on a device
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        t.start();
        // join() returns only after the uncaught-exception handler has run, because Java runs that
        // handler on the dying thread before the thread ends.
        t.join();
        // Only one error record is expected, so the first value of the errors table is the report.
        JsonObject report = BackendServer.table("errors").values().iterator().next();
        assertEquals("MPM-crash", report.get("module").getAsString());
        assertTrue(report.get("info").getAsString().contains("IllegalStateException: boom in worker"));
        assertTrue(report.get("version").getAsString().startsWith("adr-"));
        assertEquals("org-1", report.get("orgId").getAsString());
    }

    // ------------------------------------------------------------------ J41 banner

    @Test
    public void goingToTheBackgroundRefreshesTheBanner() throws Exception {
        LocalBackend.logIn(app);
        // The three bytes uploaded here are later compared byte for byte with the downloaded
        // banner file.
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), new byte[]{7, 8, 9});
        HashMapNull params = new HashMapNull();
        params.put("orgId", "org-1");
        List<PictureModel> up = new ArrayList<>();
        // up.get(0) is read straight after subscribe, so this relies on the upload having been
        // delivered synchronously by the time subscribe returns.
        HttpsUploadFileManager.INSTANCE.getUploadFileService().uploadFile("en_US", ApiConfig.uploadFileUrl,
                        MultipartBody.Part.createFormData("multipartFile", "b.png", body), params)
                .compose(RxSchedulers.<BaseModels<PictureModel>>schedulerTransformer(app))
                .subscribe(m -> up.add(m.getDatas()));
        // The banner's resourceUrl points under the uploaded file's ossUrl, so downloading it
        // returns the uploaded bytes.
        BackendServer.add("banners", json("orgId", "org-1", "code", "MOBILE_INDEX_RESOURCE",
                "resourceUrl", up.get(0).ossUrl + "/v2.1/banner.png", "refreshTime", "2026-01-02 03:04:05"));

        ActivityController<MoreLanguageActivity> c = Robolectric.buildActivity(MoreLanguageActivity.class).setup();
        // The banner cache is keyed by the organization id and is still empty while the screen is
        // in front.
        assertEquals("", SpHelper.getString("org-1"));
        // Pausing and stopping sends the app to the background, which downloads the banner and
        // writes its path and refreshTime under the org-1 key.
        c.pause().stop();
        JSONObject cached = new JSONObject(SpHelper.getString("org-1"));
        String path = cached.getString("downloadSavePath");
        assertTrue(path, path.endsWith(".png"));
        assertTrue(Arrays.equals(new byte[]{7, 8, 9}, Files.readAllBytes(new File(path).toPath())));
        assertEquals("2026-01-02 03:04:05", cached.getString("refreshTime"));
    }

    // ------------------------------------------------------------------ J42 X5 preload

    @Test
    public void theAppStartsTheX5PreloadService() {
        // No test step starts this service, so it is the one the application starts on creation,
        // and it is the first in the queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdvanceLoadX5Service.class.getName(), started.getComponent().getClassName());
        // offline, so the X5 SDK does not try to fetch its core from outside
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Creating the service with no active network must succeed and return it.
        assertNotNull(Robolectric.buildService(AdvanceLoadX5Service.class, started).create().get());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void badgeCountsUpOnArrivalDownOnTapAndNeverBelowZero() {
        // Three arrivals of an empty payload each add one, which gives a badge of 3.
        for (int i = 0; i < 3; i++) JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "t", "m", "{}");
        idle();
        assertEquals(3, badge());
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "t", "m", "{}");
        idle();
        assertEquals(2, badge());
        // a screen was opened (counts cleared), then an older notification is tapped
        MyReceiver.Companion.setCount(0);
        // With the count already at 0, the tap cannot take it to -1; the arrival after it then
        // gives 1, which shows the count stopped at 0.
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_OPENED, "t", "m", "{}");
        JPushInterface.deliver(app, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "t", "m", "{}");
        idle();
        assertEquals(1, badge());
    }

    @Test
    public void noticesAreFetchedAtMostEveryTenSecondsAndReadOnesAreNotShownAgain() {
        LocalBackend.logIn(app);
        MoreLanguageActivity screen = openScreen();
        notice("n1", "One", "");
        // The first fetch shows "One"; closing it marks n1 read.
        new MessagePopHelper().fetchMessages(screen);
        assertEquals("One", popTitle());
        MessagePopHelper.popView.findViewById(R.id.messagepop_close).performClick();
        assertNull(shownDialog());

        notice("n2", "Two", "");
        new MessagePopHelper().fetchMessages(screen);
        // No dialog here: the previous fetch was less than 10 s ago.
        assertNull(shownDialog()); // within 10 s of the last fetch
        // Moving the last fetch time 10,001 ms back puts it just past the 10 s limit, so the next
        // fetch runs and shows "Two".
        SpHelper.putLong("message_pop_time", System.currentTimeMillis() - 10_001);
        new MessagePopHelper().fetchMessages(screen);
        assertEquals("Two", popTitle());

        // a notice already read here is filtered out even when it is handed in again
        MessagePopHelper.dismissDialog();
        MessagePopModel again = new MessagePopModel();
        again.id = "n1";
        // n1 was marked read on this device, so showMessages drops it even when it is passed in
        // directly.
        new MessagePopHelper().showMessages(screen, new ArrayList<>(Arrays.asList(again)));
        assertNull(shownDialog());
    }

    @Test
    public void readIdsKeepTheNewestWhenTheListIsFull() {
        List<String> ids = new ArrayList<>();
        // One hundred stored ids fill the list, id0 to id99.
        for (int i = 0; i < 100; i++) ids.add("id" + i);
        SpHelper.putString(AppKeys.readMessageIdKey, MessagePopHelper.toJson(ids));
        // Adding "new" to a full list keeps only the newest 50 old ids, id50 to id99, and then
        // appends it: 51 entries in all, with id50 first and "new" last.
        new MessagePopHelper().markRead("new");
        List<String> kept = MessagePopHelper.parseIdList(SpHelper.getString(AppKeys.readMessageIdKey));
        assertEquals(51, kept.size());
        assertEquals("id50", kept.get(0));
        assertEquals("new", kept.get(50));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        UpdateChecker u = UpdateChecker.INSTANCE;
        // Parts are compared as numbers: 2 against 10 gives a negative result, not a text
        // comparison.
        assertTrue(u.compareVersions("1.2", "1.10.0") < 0);
        // A missing part counts as zero, so 2.0.1 against 2.0 compares 1 with 0.
        assertTrue(u.compareVersions("2.0.1", "2.0") > 0);
        // The -debug suffix is ignored here, so 3.1.0-debug equals 3.1.
        assertEquals(0, u.compareVersions("3.1.0-debug", "3.1"));
        assertTrue(u.compareVersions("1.9.9", "1.10") < 0);
    }

    @Test
    public void laterHidesTheOptionalPromptForOneDay() {
        LocalBackend.logIn(app);
        // Current 1.0.0, latest 1.1.0 and an empty minimum give an optional prompt.
        MoreLanguageActivity screen = screenAtVersion("1.0.0", "1.1.0", "");
        UpdateChecker.INSTANCE.checkUpdate(screen);
        shownDialog().findViewById(R.id.upgrade_later).performClick();

        // Even with the check flag reset, the prompt stays hidden right after "later".
        SpHelper.putString(AppKeys.upgradeCheckKey, "0");
        UpdateChecker.INSTANCE.checkUpdate(screen);
        assertNull(shownDialog());

        // 24 × 3,600,000 + 60,000 = 86,460,000 ms, one day and one minute ago, just past the
        // one-day pause, so the prompt shows again.
        long dayAndAMinuteAgo = System.currentTimeMillis() - 24 * 3600_000L - 60_000;
        SpHelper.putString(AppKeys.upgradeLaterKey, String.valueOf(dayAndAMinuteAgo));
        SpHelper.putString(AppKeys.upgradeCheckKey, "0");
        UpdateChecker.INSTANCE.checkUpdate(screen);
        assertNotNull(shownDialog());
    }
}

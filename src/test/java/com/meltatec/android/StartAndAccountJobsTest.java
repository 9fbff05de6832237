/*
 * Robolectric tests that drive the app's start, log-in, registration, password and phone-change
 * screens end to end. Each test builds a real activity, types into its views, clicks, and follows
 * the next started Intent into the following screen, while LocalBackend and BackendServer answer
 * the network calls and hand out SMS codes. setUp clears the SpUtils instance cache, starts the
 * backend and sends RxJava's computation scheduler to a TestScheduler, so timed Rx work moves only
 * when a test advances `clock`. tearDown stops the backend and resets the static
 * ApiConfig.maintenanceFlag so one test cannot leak it into the next. The helpers logInAtStandIn,
 * canLogIn and session call the API service directly, so credentials can be made or checked
 * without going through a screen.
 */
package com.meltatec.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luozm.captcha.Captcha;
import com.meltatec.android.activity.*;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.networks.HashMapNull;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.LocaleUtils;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.SpUtils;
import com.meltatec.android.view.StateButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import bridge.JsBridge;
import com.meltatec.android.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import loading.LoadingManager;
import network.ApiConfig;
import network.LocalBackend;

/** Jobs J1, J2, J4-J13 (start, log-in, account screens), run from their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {
    /**
     * Credentials of the account the backend already knows. Many tests log in with them, or check
     * that they stop working after a password or phone change.
     */
    static final String DEMO = "13800138000", DEMO_PW = "demo1234";
    /**
     * Virtual time for RxJava computation work. Nothing moves until a test calls advanceTimeBy,
     * which j10 does to step the SMS countdown second by second.
     */
    final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear(); // SharedPreferences of this test's application, not a former one
        // The backend must be running before any activity is built, because screens such as
        // StartActivity make their requests during setup().
        LocalBackend.start();
        // Every computation scheduler is replaced by `clock`, so intervals and delays freeze until
        // advanced. The io scheduler is left alone here; the network-drop test swaps it
        // separately.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
        // The field is static, so a test that sets it would otherwise leave it set for later
        // tests.
        ApiConfig.maintenanceFlag = 0;
    }

    // ---- helpers ----
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, resume and makes the views visible. The work done in
        // onCreate and onResume, including any activity it starts, has already happened when this
        // returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        // Builds an explicit Intent aimed at the class, for screens that need no extras.
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    static Intent next(Activity a) {
        // getNextStartedActivity consumes the intent it returns. A second call yields the
        // following one, or null, which is why assertNull(next(a)) proves that nothing more was
        // started.
        return shadowOf(a).getNextStartedActivity();
    }

    static String target(Intent i) {
        // Fails with a readable message instead of a NullPointerException when a screen started
        // nothing.
        assertNotNull("no activity started", i);
        return i.getComponent().getClassName();
    }

    /**
     * setText fires the field's TextWatchers, so buttons enabled by input rules update straight
     * away, with no extra looper idle.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs work the click posted to the main looper, such as results observed on the main
        // thread, before the test asserts anything.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Passes the slider captcha of the dialog on screen the way a user would: slides to the gap. */
    static void passCaptcha() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be the captcha dialog the previous click opened; otherwise
        // findViewById returns null.
        Captcha c = d.findViewById(R.id.captCha);
        // The gap position is read from the widget itself, so the slide lands exactly on it and
        // the captcha succeeds.
        c.slideTo(c.getGapPosition());
        // Lets the success callback run, which is what sends the SMS request.
        ShadowLooper.idleMainLooper();
    }

    static LoginModel logInAtStandIn(String phone, String password) {
        // Builds the same password-grant form the app sends. The username has the form "local:" +
        // phone + ":86", and "admin" carries phone + ":86".
        HashMapNull p = new HashMapNull();
        p.put("grant_type", "password");
        p.put("password", password);
        p.put("username", "local:" + phone + ":86");
        p.put("admin", phone + ":86");
        // blockingFirst waits synchronously for the answer. A failed request surfaces as a
        // RuntimeException.
        return ApiConfig.getInstance().apiService.login("en_US", p).blockingFirst();
    }

    static boolean canLogIn(String phone, String password) {
        try {
            // True only when a token came back. Any exception, such as a refused password, turns
            // into false, so tests can assert both that a new password works and that an old one
            // no longer does.
            return logInAtStandIn(phone, password).access_token != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A stored session of the demo user, as a log-in leaves it. */
    static LoginModel session() {
        LoginModel m = logInAtStandIn(DEMO, DEMO_PW);
        // A stored value of false means the guide was already seen, so StartActivity skips the
        // guide and checks the session instead.
        SpHelper.putBoolean(AppKeys.startIsFirstKey, false);
        SpHelper.putBoolean(AppKeys.isLoginKey, true);
        SpHelper.putString(AppKeys.accessTokenKey, m.access_token);
        SpHelper.putString(AppKeys.refreshTokenKey, m.refresh_token);
        SpHelper.putString(AppKeys.userIdKey, m.user_id);
        SpHelper.putString(AppKeys.userNameKey, m.login_name);
        SpHelper.putString(AppKeys.loginTypeKey, m.login_type);
        // The plain password is kept too, because StartActivity falls back to a password log-in
        // with it when the stored tokens are refused (see j2_revokedToken).
        SpHelper.putString(AppKeys.userPasswordKey, DEMO_PW);
        return m;
    }

    // ---- J1 launcher and terms ----
    @Test
    public void j1_launcherShowsTermsRefuseAsksAgainAgreeGoesToStart() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The app's launcher activity is ShowAgreementActivity, so every cold start passes through
        // the terms first.
        assertEquals(ShowAgreementActivity.class.getName(), launch.getComponent().getClassName());
        // a first launch from a notification keeps its page for after the terms
        Activity a = start(ShowAgreementActivity.class, new Intent(launch).putExtra("click2url", "http://127.0.0.1/mpm/#/n"));
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertEquals(a.getString(R.string.dialog_title), shadowOf(terms).getTitle().toString());
        // the terms link opens the agreement page
        Spanned msg = (Spanned) ((TextView) terms.findViewById(android.R.id.message)).getText();
        // Robolectric does not route touches to text spans, so the first ClickableSpan of the
        // message is invoked directly with the message view.
        msg.getSpans(0, msg.length(), ClickableSpan.class)[0].onClick(terms.findViewById(android.R.id.message));
        Intent web = next(a);
        assertEquals(WebviewAgreementActivity.class.getName(), target(web));
        assertTrue(web.getStringExtra("webUrl").endsWith("/agreement.html"));

        // Refusing does not close the app; it opens a second dialog explaining the refusal.
        press(terms, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal dialog is a new object, not the terms dialog with a new title.
        assertNotSame(terms, refused);
        assertEquals(a.getString(R.string.dialog_notAgreetitle), shadowOf(refused).getTitle().toString());
        press(refused, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_title), shadowOf(again).getTitle().toString());
        // Neither refusing nor returning to the terms starts any activity.
        assertNull(next(a));

        press(again, DialogInterface.BUTTON_POSITIVE);
        Intent toStart = next(a);
        assertEquals(StartActivity.class.getName(), target(toStart));
        assertEquals("http://127.0.0.1/mpm/#/n", toStart.getStringExtra("click2url"));
        // The default true is returned only if the key is missing, so reading false proves
        // agreeing wrote false. j2 writes the same value to skip the terms.
        assertFalse(SpHelper.getBoolean(AppKeys.isAgreeAgreementKey, true));
    }

    // ---- J2 start routing ----
    @Test
    public void j2_loggedOutUserGoesFromLauncherThroughStartToLogin() {
        // Both keys set to false leave the app as j1 leaves it after agreeing: terms done, guide
        // already seen.
        SpHelper.putBoolean(AppKeys.isAgreeAgreementKey, false);
        SpHelper.putBoolean(AppKeys.startIsFirstKey, false);
        Intent deepLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mpmjfz://app/openApp?page=notice&id=7"));
        // With the terms already accepted, the launcher forwards to StartActivity at once, without
        // showing a dialog.
        Activity launcher = start(ShowAgreementActivity.class, deepLink);
        Intent toStart = next(launcher);
        assertEquals(StartActivity.class.getName(), target(toStart));
        Activity s = start(StartActivity.class, toStart);
        assertEquals(LoginActivity.class.getName(), target(next(s)));
        // The message of this assertion is the URL itself, so a failure prints what
        // ApiConfig.openAppUrl actually holds.
        assertTrue(ApiConfig.openAppUrl, ApiConfig.openAppUrl.contains("page=notice&id=7"));
    }

    @Test
    public void j2_loggedInUserIsCheckedAtTheBackendThenRoutedHome() throws Exception {
        session();
        Activity s = start(StartActivity.class);
        Intent i = next(s);
        // Without a cached organization, a valid session goes to the organization picker, which is
        // given a webUrl to load.
        assertEquals(SelectOrganizationActivity.class.getName(), target(i));
        assertNotNull(i.getStringExtra("webUrl"));
        // with a cached organization the same user goes straight to HomeActivity
        SpHelper.putString(AppKeys.saveUrlCacheValueKey, "userInfo={\"orgId\":\"org-1\",\"memberId\":\"m1\",\"x\":\"y\"}");
        assertEquals(HomeActivity.class.getName(), target(next(start(StartActivity.class))));
        // the half-hourly session check stops with the screen
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        // The private timer is read through reflection with WebViewJobsTest.field.
        java.util.Timer timer = (java.util.Timer) WebViewJobsTest.field(c.get(), StartActivity.class, "timer");
        c.destroy();
        // java.util.Timer refuses new tasks with IllegalStateException once it has been cancelled,
        // so this proves destroy() cancelled the timer.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new java.util.TimerTask() { public void run() { } }, 1L));
    }

    @Test
    public void j2_revokedTokenFallsBackToStoredCredentials() {
        session();
        // Both tokens are made invalid, so the backend check fails and StartActivity must log in
        // again with the stored name and password that session() saved.
        SpHelper.putString(AppKeys.accessTokenKey, "not-a-token");
        SpHelper.putString(AppKeys.refreshTokenKey, "not-a-token");
        Activity s = start(StartActivity.class);
        assertEquals(SelectOrganizationActivity.class.getName(), target(next(s)));
        // The stored password still works afterwards, so the fallback log-in did not change it.
        assertTrue(canLogIn(DEMO, DEMO_PW));
        assertFalse("a fresh token was stored", "not-a-token".equals(SpHelper.getString(AppKeys.accessTokenKey)));
    }

    @Test
    public void j2_enterpriseUserWithRevokedTokensReachesTheShellThroughThePasswordGrant() {
        // Adds an enterprise account, then logs in through the log-in screen. logInOnScreen
        // returns the next started intent, and enterprise users land in MainActivity rather than
        // the organization picker.
        LocalBackend.addEnterpriseUser("ACME7", "wile", "coyote99");
        assertEquals(MainActivity.class.getName(), target(LocalBackend.logInOnScreen("ACME7", "wile", "coyote99")));
        SpHelper.putBoolean(AppKeys.startIsFirstKey, false);
        SpHelper.putString(AppKeys.accessTokenKey, "revoked");
        SpHelper.putString(AppKeys.refreshTokenKey, "revoked");
        // With both tokens revoked, the password grant must still work for the enterprise login
        // type, so routing reaches MainActivity again.
        assertEquals(MainActivity.class.getName(), target(next(start(StartActivity.class))));
        assertFalse("revoked".equals(SpHelper.getString(AppKeys.accessTokenKey)));
    }

    @Test
    public void j2_firstRunGoesToTheGuide() {
        // With fresh preferences startIsFirstKey is unset, so StartActivity goes to the guide.
        assertEquals(GuideActivity.class.getName(), target(next(start(StartActivity.class))));
    }

    // ---- J4 guide ----
    @Test
    public void j4_guideSkipAndStartOpenLogin() {
        GuideActivity g = start(GuideActivity.class);
        androidx.viewpager.widget.ViewPager pager = g.findViewById(R.id.viewPager);
        // The guide pager has four pages.
        assertEquals(4, pager.getAdapter().getCount());
        click(g, R.id.stb_skip);
        assertEquals(LoginActivity.class.getName(), target(next(g)));
        assertTrue(g.isFinishing());
        // Skipping writes startIsFirstKey as false; the default true would be returned if nothing
        // had been written.
        assertFalse(SpHelper.getBoolean(AppKeys.startIsFirstKey, true));

        // A second guide instance checks the "start now" button, which leads to the same log-in
        // screen.
        GuideActivity g2 = start(GuideActivity.class);
        click(g2, R.id.stb_now);
        assertEquals(LoginActivity.class.getName(), target(next(g2)));
    }

    // ---- J5 log-in ----
    @Test
    public void j5_goodPasswordLogsInAndOpensHomeWrongPasswordStays() {
        LoginActivity l = start(LoginActivity.class);
        type(l, R.id.iv_user, DEMO);
        type(l, R.id.et_password, "wrong-pass");
        // A wrong password starts no activity. It shows a toast and the inline error label, and
        // leaves isLoginKey false.
        click(l, R.id.stb_login);
        assertNull(next(l));
        assertEquals(l.getString(R.string.login_user_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, l.findViewById(R.id.tv_error).getVisibility());
        assertFalse(SpHelper.getBoolean(AppKeys.isLoginKey, false));

        type(l, R.id.et_password, DEMO_PW);
        click(l, R.id.stb_login);
        assertEquals(SelectOrganizationActivity.class.getName(), target(next(l)));
        assertTrue(SpHelper.getBoolean(AppKeys.isLoginKey, false));
        assertFalse(SpHelper.getString(AppKeys.accessTokenKey).isEmpty());
        // A phone log-in through this screen stores login type "local", which StartActivity later
        // reads when it re-checks the session.
        assertEquals("local", SpHelper.getString(AppKeys.loginTypeKey));
    }

    // ---- J13 maintenance ----
    @Test
    public void j13_maintenanceOpensDownTimeInMalayAndOkLogsOut() {
        MoreLanguageActivity lang = start(MoreLanguageActivity.class);
        // Choosing Malay and saving it is done before the session exists, so the down-time screen
        // later picks its Malay-language fields.
        click(lang, R.id.malaysian);
        click(lang, R.id.save_lang);
        session();
        JsonObject notice = new JsonObject();
        notice.addProperty("times", "22:00");
        notice.addProperty("date", "2026年12月20日");
        notice.addProperty("entimes", "23:00");
        notice.addProperty("endate", "20 Dec 2026");
        // Registers a maintenance notice at the backend, so StartActivity's check routes to
        // DownTimeActvity instead of home.
        BackendServer.add("maintenance", notice);
        Activity s = start(StartActivity.class);
        Intent down = next(s);
        assertEquals(DownTimeActvity.class.getName(), target(down));
        // The notice's fields travel to the down-time screen as Intent extras.
        assertEquals("22:00", down.getStringExtra("times"));
        assertEquals(0, ApiConfig.maintenanceFlag);
        Bundle extras = down.getExtras() == null ? new Bundle() : down.getExtras();
        Activity d = start(DownTimeActvity.class, down.putExtras(extras));
        // In Malay the screen shows the notice's endate and entimes fields, not date and times.
        assertEquals("20 Dec 2026", text(d, R.id.timeTv));
        assertTrue(text(d, R.id.contentTv).contains("23:00"));
        // OK clears the session and sends the user back to log in.
        click(d, R.id.okBtn);
        assertEquals(LoginActivity.class.getName(), target(next(d)));
        assertFalse(SpHelper.getBoolean(AppKeys.isLoginKey, true));
    }

    // ---- J6 register, J7 dialling code ----
    @Test
    public void j6_registerWithCaptchaAndSmsCodeThenAutoLogIn() {
        String phone = "13900000001";
        // The phone is passed in as an extra and prefilled, so the next button is enabled without
        // typing.
        RegisterActivity r = start(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", phone));
        assertTrue(r.findViewById(R.id.rs_stb_next).isEnabled());
        click(r, R.id.rs_stb_next);
        Intent step2 = next(r);
        assertEquals(VerificationCodeAndPasswordActivity.class.getName(), target(step2));
        Activity v = start(VerificationCodeAndPasswordActivity.class, step2);
        // Tapping send opens the slider captcha. Only after it is passed is the SMS requested, and
        // BackendServer.lastCode then returns the code sent to that phone.
        click(v, R.id.stb_send_sms);
        passCaptcha();
        String code = BackendServer.lastCode(phone);
        assertNotNull("the stand-in sent an SMS code", code);
        // The send button stays disabled while its countdown runs.
        assertFalse(v.findViewById(R.id.stb_send_sms).isEnabled());
        type(v, R.id.et_code, code);
        type(v, R.id.et_password, "abc12345");
        assertTrue(v.findViewById(R.id.stb_login).isEnabled());
        click(v, R.id.stb_login);
        // Saving registers the account with the password and then logs in automatically, which
        // leads to the organization picker.
        assertTrue(canLogIn(phone, "abc12345"));
        assertEquals(SelectOrganizationActivity.class.getName(), target(next(v)));
    }

    @Test
    public void j6_autoLogInThatFailsAfterTheNetworkDropsClosesTheLoadingOverlay() {
        VerificationCodeAndPasswordActivity v = start(VerificationCodeAndPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VerificationCodeAndPasswordActivity.class).putExtra("areaCode", "86").putExtra("phoneNo", DEMO));
        // Requests are queued on this scheduler and do not run until triggerActions, which gives
        // room to cut the network mid-request.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        v.login("local:" + DEMO + ":86", DEMO_PW); // the log-in that follows a saved registration
        // The loading overlay is already up while the request waits in the queue.
        assertTrue(LoadingManager.getInstance().isShowing());
        // the connection drops while the request is under way
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BackendServer.stop();
        // The request runs only now, against a stopped server with no active network, so it fails.
        io.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals(v.getString(R.string.please_open_the_network), ShadowToast.getTextOfLatestToast());
        // The failure path must close the overlay and show the "open the network" toast, and the
        // screen must stay open.
        assertFalse(LoadingManager.getInstance().isShowing());
        assertFalse(v.isFinishing());
    }

    @Test
    public void j6_alreadyRegisteredPhoneIs6007() {
        RegisterActivity r = start(RegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", DEMO));
        click(r, R.id.rs_stb_next);
        assertNull(next(r));
        // A phone that already has an account shows the "phone exists" error label and does not
        // move on.
        assertEquals(r.getString(R.string.login_phone_exist), text(r, R.id.rs_tv_error));
        assertEquals(View.VISIBLE, r.findViewById(R.id.rs_tv_error).getVisibility());
    }

    @Test
    public void j7_pickedDiallingCodeIsStoredAndShownOnReturn() {
        // The controller is kept so the test can later pause and resume the same screen.
        ActivityController<RegisterActivity> rc = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity r = rc.get();
        click(r, R.id.rs_select_phone_number);
        Intent pick = next(r);
        assertEquals(MobileNumberSelectionActivity.class.getName(), target(pick));
        ArrayList<String> codes = pick.getStringArrayListExtra("countryCodeSum");
        // The picker is given the list of dialling codes, and "60" must be among them.
        assertTrue(codes.toString(), codes.contains("60"));
        MobileNumberSelectionActivity m = start(MobileNumberSelectionActivity.class, pick);
        RecyclerView rv = m.findViewById(R.id.recycleView_CountryCode);
        // Measure and layout make the RecyclerView create view holders. The 4000-pixel height
        // keeps the "60" row on screen, since findViewHolderForAdapterPosition returns null for
        // rows not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        // The list index is used as the adapter position, so rows must follow the list's order.
        int at = codes.indexOf("60");
        rv.findViewHolderForAdapterPosition(at).itemView.performClick();
        assertTrue(m.isFinishing());
        assertEquals("+60", SpHelper.getString(AppKeys.mobileNumberSelectionKey));
        // Both the "+"-prefixed code and its position in the list are stored.
        assertEquals(at, SpHelper.getInt(AppKeys.countryCodeKey, -1));
        // onResume reads the stored code back into the register screen's label.
        rc.pause().resume(); // back on the register screen
        assertEquals("+60", text(r, R.id.rs_select_phone_number));
    }

    // ---- J8 reset password ----
    @Test
    public void j8_resetForgottenPasswordBySms() {
        ResetPasswordActivity r = start(ResetPasswordActivity.class);
        type(r, R.id.et_phone, DEMO);
        click(r, R.id.stb_send_sms);
        // Same flow as registration: captcha first, then the SMS, and the code is read back from
        // the backend.
        passCaptcha();
        String code = BackendServer.lastCode(DEMO);
        assertNotNull(code);
        assertFalse(r.findViewById(R.id.stb_send_sms).isEnabled());
        type(r, R.id.et_sms_code, code);
        type(r, R.id.et_set_new_password, "short");
        click(r, R.id.stb_login);
        // The five-letter password fails the rule, so the screen stays open.
        assertFalse("a weak password is refused before any request", r.isFinishing());
        type(r, R.id.et_set_new_password, "newPass99");
        click(r, R.id.stb_login);
        assertTrue(r.isFinishing());
        assertTrue(canLogIn(DEMO, "newPass99"));
        // After a reset the new password logs in and the old one is refused.
        assertFalse(canLogIn(DEMO, DEMO_PW));
        // the SMS button comes back after the 60 s countdown
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(r.findViewById(R.id.stb_send_sms).isEnabled());
    }

    // ---- J9 WeChat log-in, binding a phone to it ----
    /**
     * Taps the log-in screen's WeChat button with WeChat on the phone, checks the request goes to
     * WeChat, and returns WeChat's answer as WeChat hands it to the app's WXEntryActivity.
     */
    static Intent weChatLogIn(int errCode, String code) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The SDK's own expected signature is read through reflection from its private field, and
        // given to a package installed under WeChat's package name. This lets the SDK's install
        // and signature check pass.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LoginActivity l = start(LoginActivity.class);
        click(l, R.id.wx_login);
        Intent ask = next(l);
        // The log-in button's request is an intent addressed to WeChat's package.
        assertEquals("com.tencent.mm", ask.getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle answer = new Bundle();
        // toBundle writes the response's errCode and code into the extras, where the SDK reads
        // them back.
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=" + WXEntryActivity.APP_ID;
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void j9_weChatLogInOpensHomeForABoundUserAndBindsAPhoneForANewOne() throws Exception {
        JsonObject bound = new JsonObject();
        // The first key of the accounts table is taken as the demo user, and the WeChat user is
        // bound to it.
        bound.addProperty("userId", BackendServer.table("accounts").keySet().iterator().next()); // the demo user
        // addWeChatUser returns the authorization code and also fills in the openid of the object
        // passed, which the next assertions read.
        String code = BackendServer.addWeChatUser(bound).get("code").getAsString();
        Activity entry = start(WXEntryActivity.class, weChatLogIn(BaseResp.ErrCode.ERR_OK, code));
        assertEquals(SelectOrganizationActivity.class.getName(), target(next(entry)));
        // A bound user is logged in, and WeChat's openid is stored for later sessions.
        assertEquals(bound.get("openid").getAsString(), SpHelper.getString(AppKeys.wxOpenIdKey));
        // coming back with a revoked session: WeChat's refresh token logs the user in again
        SpHelper.putBoolean(AppKeys.startIsFirstKey, false);
        SpHelper.putString(AppKeys.accessTokenKey, "revoked");
        // Only the access token is revoked, so StartActivity can recover the session and route
        // home.
        assertEquals(HomeActivity.class.getName(), target(next(start(StartActivity.class))));

        // a WeChat user not bound yet binds a phone, registering it
        JsonObject w = new JsonObject();
        w.addProperty("nickname", "Wei");
        // This WeChat user has no userId, so the app asks for a phone to bind.
        code = BackendServer.addWeChatUser(w).get("code").getAsString();
        entry = start(WXEntryActivity.class, weChatLogIn(BaseResp.ErrCode.ERR_OK, code));
        VerifyPhoneActivity v = start(VerifyPhoneActivity.class, next(entry));
        String phone = "13900000009";
        type(v, R.id.vp_iv_user, phone);
        click(v, R.id.vp_stb_send_sms);
        passCaptcha();
        String sms = BackendServer.lastCode(phone);
        assertNotNull(sms);
        type(v, R.id.vp_et_code, sms);
        assertTrue(v.findViewById(R.id.vp_stb_next).isEnabled());
        click(v, R.id.vp_stb_next);
        // The phone has no account yet. A dialog says so, and nothing is started until the user
        // confirms.
        AlertDialog notRegistered = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(v.getString(R.string.login_phone_not_register), shadowOf(notRegistered).getMessage().toString());
        assertNull(next(v));
        press(notRegistered, DialogInterface.BUTTON_POSITIVE);
        // Confirming registers the phone, binds it and logs in.
        assertEquals(SelectOrganizationActivity.class.getName(), target(next(v)));
        assertTrue(SpHelper.getBoolean(AppKeys.isLoginKey, false));
    }

    @Test
    public void j9_refusedWeChatAuthorizationGoesBackToLogIn() throws Exception {
        // A refused authorization carries no code. The entry screen closes and returns to log-in
        // without storing a session.
        Activity entry = start(WXEntryActivity.class, weChatLogIn(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals(LoginActivity.class.getName(), target(next(entry)));
        assertTrue(entry.isFinishing());
        assertFalse(SpHelper.getBoolean(AppKeys.isLoginKey, false));
    }

    // ---- J10, J11 change password ----
    @Test
    public void j10_changePasswordBySmsWithCountdown() {
        session();
        HomeActivity home = start(HomeActivity.class);
        // The Mine page's JsBridge call is invoked directly. The idle lets it start
        // ChangePasswordActivity.
        new JsBridge(home).openChangePassword(DEMO); // the Mine page opens it
        ShadowLooper.idleMainLooper();
        Activity c = start(ChangePasswordActivity.class, next(home));
        // The bound phone is shown in 3-4-4 groups.
        assertEquals("138 0013 8000", text(c, R.id.et_phone));
        // Unlike registration, this screen requests the SMS code at once, without a captcha.
        click(c, R.id.stb_send_sms);
        String code = BackendServer.lastCode(DEMO);
        assertNotNull(code);
        StateButton send = c.findViewById(R.id.stb_send_sms);
        assertFalse(send.isEnabled());
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        // The countdown starts at 60 and shows the seconds left. After 10 virtual seconds it shows
        // "50"; after 70 seconds in total it has ended and the label is back.
        assertEquals("50", send.getText().toString());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        assertTrue(send.isEnabled());
        assertEquals(c.getString(R.string.login_send_sms_code), send.getText().toString());
        type(c, R.id.et_sms_code, code);
        // The code alone does not enable the button; it also needs a password that meets the rule.
        assertFalse(c.findViewById(R.id.stb_login).isEnabled());
        type(c, R.id.et_set_new_password, "Changed77");
        assertTrue(c.findViewById(R.id.stb_login).isEnabled());
        click(c, R.id.stb_login);
        assertTrue(c.isFinishing());
        assertTrue(canLogIn(DEMO, "Changed77"));
        // the home screen ends the session: log in again with the new password
        assertEquals(LoginActivity.class.getName(), target(next(home)));
        assertFalse(SpHelper.getBoolean(AppKeys.isLoginKey, true));
    }

    @Test
    public void j11_setNewPasswordTwice() {
        session();
        Activity c = start(ChangeNewPasswordActivity.class);
        type(c, R.id.new_pass_et, "Second22");
        type(c, R.id.new_pass_et_con, "Second23");
        click(c, R.id.stb_done);
        // Differing entries are refused locally with a toast, and the screen stays open.
        assertEquals(c.getString(R.string.login_password_not_equal), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        type(c, R.id.new_pass_et_con, "Second22");
        click(c, R.id.stb_done);
        assertTrue(c.isFinishing());
        // The stored password is updated, so StartActivity's password fallback keeps working with
        // the new one.
        assertEquals("Second22", SpHelper.getString(AppKeys.userPasswordKey));
        assertTrue(canLogIn(DEMO, "Second22"));
    }

    // ---- J12 change the bound phone ----
    @Test
    public void j12_validatePasswordThenChangePhoneThenLogInAgain() {
        session();
        Activity vp = start(ValidatePasswordActivity.class);
        type(vp, R.id.vp_et_password, "bad-password");
        click(vp, R.id.vp_next);
        // A wrong current password starts nothing.
        assertNull(next(vp));
        type(vp, R.id.vp_et_password, DEMO_PW);
        assertTrue(vp.findViewById(R.id.vp_next).isEnabled());
        click(vp, R.id.vp_next);
        Intent change = next(vp);
        assertEquals(ChangePhoneActivity.class.getName(), target(change));
        Activity cp = start(ChangePhoneActivity.class, change);
        String phone = "13900000077";
        type(cp, R.id.et_phone, phone);
        click(cp, R.id.stb_send_sms);
        passCaptcha();
        String code = BackendServer.lastCode(phone);
        assertNotNull(code);
        type(cp, R.id.et_sms_code, code);
        // Changing the phone ends the session and returns to log-in.
        click(cp, R.id.stb_login);
        assertEquals(LoginActivity.class.getName(), target(next(cp)));
        // Keys "name" and "passw" hold the new username, in the "local:<phone>:86" form, and the
        // unchanged password.
        assertEquals("local:" + phone + ":86", SpHelper.getString("name"));
        assertEquals(DEMO_PW, SpHelper.getString("passw"));
        assertTrue(canLogIn(phone, DEMO_PW));
        // The account now logs in only under the new phone.
        assertFalse(canLogIn(DEMO, DEMO_PW));
    }

    // ---- rules ----
    @Test
    public void phoneAndPasswordRulesEnableTheButtons() {
        Activity v = start(VerificationCodeAndPasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VerificationCodeAndPasswordActivity.class).putExtra("areaCode", "86").putExtra("phoneNo", "13900000002"));
        type(v, R.id.et_code, "12345");
        type(v, R.id.et_password, "abc12345");
        // The SMS code must be six digits before saving is allowed.
        assertFalse("a 5-digit code is too short", v.findViewById(R.id.stb_login).isEnabled());
        type(v, R.id.et_code, "123456");
        assertTrue(v.findViewById(R.id.stb_login).isEnabled());

        RegisterActivity r = start(RegisterActivity.class);
        assertFalse(r.findViewById(R.id.rs_stb_next).isEnabled());
        type(r, R.id.rs_iv_user, "139");
        // The register button only needs a non-empty phone, even three digits, and turns off again
        // when the field is cleared.
        assertTrue(r.findViewById(R.id.rs_stb_next).isEnabled());
        type(r, R.id.rs_iv_user, "");
        assertFalse(r.findViewById(R.id.rs_stb_next).isEnabled());
    }

    @Test
    public void localeTagResolution() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Selectors map to tags; "system", empty and unknown values fall back to the system
        // language.
        assertEquals("en_US", LocaleUtils.resolveLocaleTag(ctx, "english"));
        assertEquals("zh_CN", LocaleUtils.resolveLocaleTag(ctx, "chinese"));
        assertEquals("ms_MY", LocaleUtils.resolveLocaleTag(ctx, "malaysian"));
        for (String selector : Arrays.asList("system", "", "klingon"))
            assertEquals("en_US", LocaleUtils.resolveLocaleTag(ctx, selector)); // Robolectric's system language is en
        // getLocaleTag reads a list of language ranges: any zh variant maps to zh_CN, ms to ms_MY,
        // and anything else falls back to en_US.
        assertEquals("zh_CN", LocaleUtils.getLocaleTag(ctx, "zh-TW,zh;q=0.9"));
        assertEquals("ms_MY", LocaleUtils.getLocaleTag(ctx, "ms"));
        assertEquals("en_US", LocaleUtils.getLocaleTag(ctx, "fr-FR"));
    }
}

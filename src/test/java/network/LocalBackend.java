/*
 * Connects the app's network layer to an in-process backend for tests. start() runs BackendServer
 * on a loopback port, makes the Rx io and main-thread schedulers run inline, and switches the app
 * to the local profile through system properties. logIn signs in through RequestWorksUtils
 * directly, logInOnScreen drives the log-in activity, and addEnterpriseUser seeds the server's
 * tables. stop() must follow start(), since all of this is static state that would otherwise carry
 * into later tests.
 */
package network;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.meltatec.android.R;
import com.meltatec.android.activity.LoginActivity;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.RequestWorksUtils;
import com.meltatec.android.utlis.SpHelper;

import config.ProfileConfig;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free loopback port and points the app at it through the local
 * profile's setting; io work and main-thread delivery run in place. stop() undoes it.
 */
public final class LocalBackend {

    public static void start() throws IOException {
        // With trampoline, each subscription finishes before subscribe returns, so callers can
        // read results right after a call.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Host and port go into system properties before applyProfile runs for the local profile;
        // start(0) lets the system pick a free port and returns it.
        System.setProperty(ApiConfig.HOST_KEY, "127.0.0.1");
        System.setProperty(ApiConfig.PORT_KEY, String.valueOf(BackendServer.start(0)));
        ProfileConfig.currentProfile = Profile.local;
        ApiConfig.applyProfile();
    }

    /** Logs the stand-in's demo user in through the app's password grant and fails the test if it is refused. */
    public static void logIn(Context context) {
        // The password grant reads the login type, user name and password from stored preferences,
        // so they are stored first; the user name carries the area code after a colon.
        SpHelper.putString(AppKeys.loginTypeKey, "local");
        SpHelper.putString(AppKeys.userNameKey, "13800138000:86");
        SpHelper.putString(AppKeys.userPasswordKey, "demo1234");
        final LoginModel[] got = new LoginModel[1];
        final String[] error = new String[1];
        // Because the schedulers run inline, the callback has already run when refreshToken
        // returns, so the two arrays hold the outcome.
        RequestWorksUtils.INSTANCE.refreshToken(context, new CompositeDisposable(), true, new RequestWorksUtils.Callback<LoginModel>() {
            @Override public void onSuccess(LoginModel data) { got[0] = data; }
            @Override public void onError(String message) { error[0] = message; }
        });
        // Success also requires a stored access token, so a callback that fired without the token
        // being saved still fails.
        if (got[0] == null || error[0] != null || SpHelper.getString(AppKeys.accessTokenKey).isEmpty()) {
            throw new AssertionError("log-in at the stand-in: " + error[0]);
        }
    }

    /** Logs in on the log-in screen (the demo phone user, or an enterprise user) and returns the screen it opens. */
    public static Intent logInOnScreen(String enterpriseCode, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the screen opens on the form of the last log-in; switch when it is the other one
        if ((enterpriseCode != null) != (login.findViewById(R.id.ll_enterprise).getVisibility() == View.VISIBLE))
            login.findViewById(R.id.tv_account_switch).performClick();
        // The enterprise form has separate company-code and user-name fields, while the phone form
        // takes the user in iv_user.
        if (enterpriseCode != null) {
            ((EditText) login.findViewById(R.id.et_login_enterprise_code)).setText(enterpriseCode);
            ((EditText) login.findViewById(R.id.et_username)).setText(user);
        } else ((EditText) login.findViewById(R.id.iv_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click sends the log-in; idling the main looper lets the result and any navigation
        // run, and the next started activity is returned, or null if none was started.
        login.findViewById(R.id.stb_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Adds a company and one of its users at the stand-in, as the company's admin would. */
    public static void addEnterpriseUser(String code, String user, String password) {
        JsonObject company = new JsonObject();
        company.addProperty("code", code);
        BackendServer.add("companies", company);
        // The account is created with two empty leading arguments and is then marked as an
        // enterprise account tied to the company code and user name.
        JsonObject account = BackendServer.addAccount("", "", password, user);
        account.addProperty("loginType", "enterprise");
        account.addProperty("companyCode", code);
        account.addProperty("userName", user);
    }

    public static void stop() {
        BackendServer.stop();
        // Resetting the Rx plugins brings back the real schedulers; the port property is cleared
        // and the prod profile is applied again.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        System.clearProperty(ApiConfig.PORT_KEY);
        ProfileConfig.currentProfile = Profile.prod;
        ApiConfig.applyProfile();
    }
}

package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.ChackTokenModel;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.model.PictureModel;
import com.meltatec.android.networks.HashMapNull;
import com.meltatec.android.networks.HttpsUploadFileManager;
import com.meltatec.android.networks.Profile;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.RequestWorksUtils;
import com.meltatec.android.utlis.SpHelper;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import config.ProfileConfig;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's network layer (ApiConfig, ApiService, RxSchedulers, BaseObserver, RequestWorksUtils) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Records what reaches a BaseObserver. */
    static class Seen<T> extends BaseObserver<T> {
        T next;
        String error;
        final List<ExceptionReason> reasons = new ArrayList<>();

        @Override public void onBaseNext(T response) { next = response; }
        @Override public void onBaseError(String errorMsg) { error = errorMsg; }
        @Override public void onException(ExceptionReason reason) { reasons.add(reason); }
    }

    /** Records a RequestWorksUtils callback. */
    static class Result implements RequestWorksUtils.Callback<LoginModel> {
        LoginModel data;
        String error;

        @Override public void onSuccess(LoginModel d) { data = d; }
        @Override public void onError(String message) { error = message; }
    }

    @Before
    public void setUp() throws Exception {
        // io work and main-thread delivery run in place, so each call has finished when subscribe returns
        LocalBackend.start();
    }

    @After
    public void tearDown() {
        LocalBackend.stop();
    }

    private <T> Seen<T> run(Observable<T> call) {
        Seen<T> seen = new Seen<>();
        call.compose(RxSchedulers.<T>schedulerTransformer(context)).subscribe(seen);
        return seen;
    }

    private Result refresh(boolean passwordGrant) {
        Result r = new Result();
        RequestWorksUtils.INSTANCE.refreshToken(context, disposables, passwordGrant, r);
        return r;
    }

    private void storeCredentials(String password) {
        SpHelper.putString(AppKeys.loginTypeKey, "local");
        SpHelper.putString(AppKeys.userNameKey, "13800138000:86");
        SpHelper.putString(AppKeys.userPasswordKey, password);
    }

    private Seen<ChackTokenModel> checkToken() {
        return run(ApiConfig.getInstance().apiService.checkToken("en_US", SpHelper.getString(AppKeys.accessTokenKey)));
    }

    @Test
    public void localProfileReachesTheStandInThroughTheSetting() {
        assertTrue(ApiConfig.apiBaseUrl.startsWith("http://127.0.0.1:" + System.getProperty(ApiConfig.PORT_KEY)));
        Seen<String> seen = run(ApiConfig.getInstance().apiService.getCountryCodeList(ApiConfig.COUNTRY_CODE));
        assertTrue(seen.next, seen.next.contains("\"countryCode\":\"60\""));
    }

    @Test
    public void passwordGrantThenTokenCheckThenRefreshGrant() {
        storeCredentials("demo1234");
        Result login = refresh(true);
        assertNull(login.error);
        assertEquals(login.data.access_token, SpHelper.getString(AppKeys.accessTokenKey));
        assertEquals("13800138000:86", login.data.login_name);

        Seen<ChackTokenModel> check = checkToken();
        assertEquals(login.data.user_id, check.next.user_id);
        assertTrue(check.next.exp > System.currentTimeMillis() / 1000);

        Result refreshed = refresh(false);
        assertNull(refreshed.error);
        assertNotEquals(login.data.refresh_token, refreshed.data.refresh_token);
        assertEquals(refreshed.data.refresh_token, SpHelper.getString(AppKeys.refreshTokenKey));
        // a refresh token is good once
        SpHelper.putString(AppKeys.refreshTokenKey, login.data.refresh_token);
        assertTrue(refresh(false).error.contains("invalid_grant"));
    }

    @Test
    public void expiredTokensFallBackToThePasswordGrantWithStoredCredentials() {
        storeCredentials("demo1234");
        String oldAccess = refresh(true).data.access_token;
        BackendServer.clockOffsetSeconds = BackendServer.refreshTtlSeconds + 1;

        assertTrue(checkToken().error.contains("invalid_token"));
        Result byRefresh = refresh(false);
        assertNull(byRefresh.data);
        assertTrue(byRefresh.error, byRefresh.error.contains("invalid_grant"));

        Result byPassword = refresh(true);
        assertNull(byPassword.error);
        assertNotEquals(oldAccess, SpHelper.getString(AppKeys.accessTokenKey));
        assertEquals(byPassword.data.user_id, checkToken().next.user_id);
    }

    @Test
    public void tokenRequestWithoutACallbackStoresTheTokensAndTakesARefusal() {
        List<Throwable> thrown = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(thrown::add);
        storeCredentials("demo1234");
        SpHelper.putString(AppKeys.accessTokenKey, "old");
        RequestWorksUtils.INSTANCE.refreshToken(context, disposables, true, null);
        assertNotEquals("old", SpHelper.getString(AppKeys.accessTokenKey));
        storeCredentials("wrong-password");
        RequestWorksUtils.INSTANCE.refreshToken(context, disposables, true, null);
        assertEquals("[]", thrown.toString());
    }

    @Test
    public void wrongStoredPasswordGives400BodyToOnBaseError() {
        storeCredentials("wrong-password");
        Result r = refresh(true);
        assertNull(r.data);
        assertTrue(r.error, r.error.contains("\"error\":\"invalid_grant\""));
    }

    @Test
    public void requestFailsWithTheServersMessage() {
        String url = ApiConfig.apiBaseUrl + "/odms/common/member/activate/verify?areaCode=86&mobile=13800138000";
        Seen<BaseModels<Object>> seen = run(ApiConfig.getInstance().apiService.requestActivation(url));
        assertEquals(6007, seen.next.getCode());
        assertEquals("This phone number is already registered", seen.next.getMessage());
    }

    @Test
    public void connectErrorShowsOnlyWhileOnline() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String url = "http://127.0.0.1:" + closed + "/odms/common/countrycode/list";
        Seen<String> online = run(ApiConfig.getInstance().apiService.getCountryCode(url));
        assertEquals(BaseObserver.ExceptionReason.CONNECT_ERROR, online.reasons.get(0));
        assertNotNull(online.error);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Seen<String> offline = run(ApiConfig.getInstance().apiService.getCountryCode(url));
        assertTrue(offline.reasons.isEmpty());
        assertNotNull(offline.error);
    }

    @Test
    public void silentServerTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiService quick = ApiConfig.retrofit(1).create(ApiService.class);
            new Thread(() -> {
                try (Socket ignored = silent.accept()) {
                    Thread.sleep(3000);
                } catch (Exception e) {
                    // closed
                }
            }).start();
            Seen<String> seen = run(quick.getCountryCode("http://127.0.0.1:" + silent.getLocalPort() + "/x"));
            assertEquals(BaseObserver.ExceptionReason.CONNECT_TIMEOUT, seen.reasons.get(0));
        }
    }

    @Test
    public void replyOfAnotherShapeIsAParseError() {
        // a list where the banner model expects one object
        Seen<?> seen = run(ApiConfig.getInstance().apiService.getBannerConfig(ApiConfig.apiBaseUrl + "/admin/orgs"));
        assertEquals(BaseObserver.ExceptionReason.PARSE_ERROR, seen.reasons.get(0));
    }

    @Test
    public void uploadThroughTheUploadClientIsStoredAndServedBack() throws Exception {
        storeCredentials("demo1234");
        refresh(true);
        RequestBody file = RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3, 4});
        MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFile", "a.png", file);
        HashMapNull params = new HashMapNull();
        params.put("orgId", "org-1");
        Seen<BaseModels<PictureModel>> seen = run(HttpsUploadFileManager.INSTANCE.getUploadFileService().uploadFile("en_US", ApiConfig.uploadFileUrl, part, params));
        PictureModel picture = seen.next.getDatas();
        assertTrue(picture.ossKey.startsWith("org-1/"));
        assertEquals("\u0001\u0002\u0003\u0004", run(ApiConfig.getInstance().apiService.requestUrl(picture.ossUrl)).next);
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        ApiService api = ApiConfig.getInstance().apiService;
        String phone = "13912345678";
        String query = "?areaCode=86&mobile=" + phone;
        assertEquals(200, run(api.requestActivation(ApiConfig.apiBaseUrl + "/odms/common/member/activate/verify" + query)).next.getCode());
        assertEquals(200, run(api.getRequest(ApiConfig.apiBaseUrl + "/odms/common/member/phonecodeNew" + query)).next.getCode());
        String code = BackendServer.lastCode(phone);
        String json = "{\"areaCode\":\"86\",\"code\":\"" + code + "\",\"phone\":\"" + phone + "\",\"pwd\":\"secret99\"}";
        BaseModels<Object> saved = run(api.postRequest("en_US", ApiConfig.apiBaseUrl + "/odms/common/member/activate/saveNew",
                RequestBody.create(MediaType.parse("application/json"), json))).next;
        assertEquals(200, saved.getCode());
        // the code is used up
        assertEquals(4001, run(api.postRequest("en_US", ApiConfig.apiBaseUrl + "/odms/common/member/activate/saveNew",
                RequestBody.create(MediaType.parse("application/json"), json.replace(phone, "13912345679")))).next.getCode());

        HashMapNull form = new HashMapNull();
        form.put("grant_type", "password");
        form.put("username", "local:" + phone + ":86");
        form.put("password", "secret99");
        LoginModel login = run(api.login("en_US", form)).next;
        assertEquals(phone + ":86", login.login_name);
        assertEquals("local", login.login_type);
    }

    @Test
    public void bookmarksAddListDeleteForAMember() {
        storeCredentials("demo1234");
        refresh(true);
        ApiService api = ApiConfig.getInstance().apiService;
        String memberId = BackendServer.table("members").keySet().iterator().next();
        String base = ApiConfig.baseUrl + "/tasklist/api/b/bookmarkBusiness/";
        String who = "\"memberId\":\"" + memberId + "\",\"orgId\":\"org-1\"";
        MediaType json = MediaType.parse("application/json");
        assertEquals(200, run(api.addBookmark(base + "add", RequestBody.create(json, "{" + who + ",\"listId\":\"L7\",\"name\":\"News\"}"))).next.getCode());
        com.meltatec.android.utlis.float_window_utils.TagResponseModel list = run(api.bookmarkList(base + "list", RequestBody.create(json, "{" + who + "}"))).next;
        assertEquals("News", list.getObject().getPageContent().get(0).getName());
        assertEquals(200, run(api.bookmarkDelete(base + "delete", RequestBody.create(json, "{" + who + ",\"listId\":\"L7\"}"))).next.getCode());
        assertTrue(run(api.getBookmarkList(base + "list", RequestBody.create(json, "{" + who + "}"))).next.getObject().getPageContent().isEmpty());
    }
}

package network;

import com.meltatec.android.model.BannerModel;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.ChackTokenModel;
import com.meltatec.android.model.LoginModel;
import com.meltatec.android.model.PictureModel;
import com.meltatec.android.model.WeiXinTokenModel;
import com.meltatec.android.utlis.float_window_utils.TagResponseModel;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The backend's HTTP API (Retrofit, RxJava 2). Most calls take the full URL (ApiConfig base + path);
 * {@code lang} goes as a header. Several names reach one endpoint: oauthToken/login/getToken (the
 * OAuth2 token endpoint), fetchCountryCodes/getCountryCode/getCountryCodeList, sendPhoneCode/getPhoneCode,
 * bookmarkList/getBookmarkList, deleteBookmark/bookmarkDelete, joinOrg/scanQrCode.
 */
public interface ApiService {
    // --- OAuth2: token and token check (client credentials in a Basic header) ---
    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    Observable<LoginModel> oauthToken(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    Observable<LoginModel> login(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    Observable<LoginModel> getToken(@Header("lang") String lang, @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/check_token")
    Observable<ChackTokenModel> checkToken(@Header("lang") String lang, @Field("token") String token);

    // --- WeChat log-in ---
    @GET
    Observable<WeiXinTokenModel> getWeiXinToken(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> postJson(@Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> post(@Url String url, @Body RequestBody body);

    // --- country codes (raw JSON text) ---
    @GET
    Observable<String> fetchCountryCodes(@Url String url);

    @GET
    Observable<String> getCountryCode(@Url String url);

    @GET
    Observable<String> getCountryCodeList(@Url String url);

    // --- account: register, SMS codes, passwords, phone ---
    @GET
    Observable<BaseModels<Object>> requestActivation(@Url String url);

    @GET
    Observable<BaseModels<Object>> getRequest(@Url String url);

    @GET
    Observable<BaseModels<Object>> get(@Url String url);

    @POST
    Observable<BaseModels<Object>> postRequest(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> forgotPassword(@Url String url, @Header("lang") String lang, @Body Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> sendPhoneCode(@Url String url, @Header("lang") String lang, @Body Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> getPhoneCode(@Url String url, @Header("lang") String lang, @Body Map<String, Object> params);

    @POST
    Observable<BaseModels<Object>> modifyPwdNew(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    @GET("usercenter/api/authenticate/sendVerifyCode")
    Observable<BaseModels<Object>> sendVerifyCode(@Header("lang") String lang, @Query("phone") String phone);

    @POST("usercenter/api/authenticate/updatePassword")
    Observable<BaseModels<Object>> updatePassword(@Header("lang") String lang, @Body Map<String, Object> params);

    // --- QR log-in, IoT platform (scan results, tickets, payments) ---
    @POST("usercenter/api/qrlogin/confirm")
    Observable<BaseModels<Object>> confirmQrLogin(@Query("qrCode") String qrText);

    @GET
    Observable<String> joinOrg(@Header("orgId") String orgId, @Url String url);

    @GET
    Observable<String> scanQrCode(@Header("orgId") String orgId, @Url String url);

    @GET("iot/ticket/verify")
    Observable<String> scanTicket(@Header("orgId") String orgId, @Query("code") String code);

    @GET
    Observable<BaseModels<Object>> request(@Header("orgId") String orgId, @Url String url);

    // --- page features: task points, bookmarks, uploads ---
    @POST
    Observable<BaseModels<Object>> chargeLog(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> receiveAward(@Header("lang") String lang, @Url String url, @Body RequestBody body);

    @POST("taskmanagement/api/systemtask/receiveAward")
    Observable<BaseModels<Object>> postAward(@Header("lang") String lang, @Query("code") String code, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> addBookmark(@Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> deleteBookmark(@Url String url, @Body RequestBody body);

    @POST
    Observable<BaseModels<Object>> bookmarkDelete(@Url String url, @Body RequestBody body);

    @POST
    Observable<TagResponseModel> bookmarkList(@Url String url, @Body RequestBody body);

    @POST
    Observable<TagResponseModel> getBookmarkList(@Url String url, @Body RequestBody body);

    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadImage(@Header("lang") String lang, @Url String url,
                                                     @Part MultipartBody.Part file, @QueryMap Map<String, Object> params);

    @Multipart
    @POST
    Observable<BaseModels<PictureModel>> uploadFile(@Header("lang") String lang, @Url String url,
                                                    @Part MultipartBody.Part file, @QueryMap Map<String, Object> params);

    // --- notices, update check, banner, error reports, other web APIs ---
    @GET
    Observable<BaseModels<Object>> checkVersion(@Url String url, @Header("Authorization") String token);

    @GET
    Observable<BannerModel> getBannerConfig(@Url String url);

    @POST
    Observable<BaseModels<Object>> reportError(@Url String url, @Body RequestBody body);

    @GET
    Observable<String> requestUrl(@Url String url);
}

/*
 * Declares the backend calls as Retrofit methods, each returning an RxJava Observable of the
 * decoded reply. Methods taking @Url send to whatever absolute URL the caller builds, while those
 * with a path in @GET or @POST resolve it against the Retrofit base URL. Headers set here are sent
 * as given. HeaderInterceptor then adds lang, and a bearer token for the backend's host and port,
 * wherever a call left them out. @JvmSuppressWildcards keeps Map<String, Any> from reaching
 * Retrofit as a wildcard type, which Retrofit refuses as a parameter type.
 */
package network

import com.meltatec.android.model.BannerModel
import com.meltatec.android.model.BaseModels
import com.meltatec.android.model.ChackTokenModel
import com.meltatec.android.model.LoginModel
import com.meltatec.android.model.PictureModel
import com.meltatec.android.model.WeiXinTokenModel
import com.meltatec.android.utlis.float_window_utils.TagResponseModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The backend's HTTP API (Retrofit, RxJava 2). Most calls take the full URL (ApiConfig base + path);
 * `lang` goes as a header. Several names reach one endpoint: oauthToken/login/getToken (the
 * OAuth2 token endpoint), fetchCountryCodes/getCountryCode/getCountryCodeList, sendPhoneCode/getPhoneCode,
 * bookmarkList/getBookmarkList, deleteBookmark/bookmarkDelete, joinOrg/scanQrCode.
 */
@JvmSuppressWildcards
interface ApiService {
    // --- OAuth2: token and token check (client credentials in a Basic header) ---
    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    fun oauthToken(@Header("lang") lang: String?, @FieldMap params: Map<String, Any>): Observable<LoginModel>

    /**
     * The annotations match oauthToken, so this sends the same form POST. The map decides the
     * grant, for example grant_type=password with username and password.
     */
    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    fun login(@Header("lang") lang: String?, @FieldMap params: Map<String, Any>): Observable<LoginModel>

    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/token")
    fun getToken(@Header("lang") lang: String?, @FieldMap params: Map<String, Any>): Observable<LoginModel>

    /**
     * The token goes as the form field token. An expired or unknown token makes the server refuse
     * with invalid_token, which reaches the observer as an error rather than a model.
     */
    @FormUrlEncoded
    @Headers(ApiConfig.CLIENT_AUTH_HEADER)
    @POST("oauth/check_token")
    fun checkToken(@Header("lang") lang: String?, @Field("token") token: String?): Observable<ChackTokenModel>

    // --- WeChat log-in ---
    @GET
    fun getWeiXinToken(@Url url: String?, @QueryMap params: Map<String, Any>): Observable<WeiXinTokenModel>

    /**
     * There is no lang parameter here, so HeaderInterceptor supplies ApiConfig.lang. The post
     * method below sends the same request.
     */
    @POST
    fun postJson(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    @POST
    fun post(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    // --- country codes (raw JSON text) ---
    @GET
    fun fetchCountryCodes(@Url url: String?): Observable<String>

    /**
     * Typed as String, so the caller gets the reply text undecoded and parses it itself.
     */
    @GET
    fun getCountryCode(@Url url: String?): Observable<String>

    @GET
    fun getCountryCodeList(@Url url: String?): Observable<String>

    // --- account: register, SMS codes, passwords, phone ---
    @GET
    fun requestActivation(@Url url: String?): Observable<BaseModels<Any>>

    /**
     * A refusal, such as an already registered phone, comes back as a normal reply carrying its
     * own code (6007) and message. Callers must therefore check getCode rather than wait for an
     * error.
     */
    @GET
    fun getRequest(@Url url: String?): Observable<BaseModels<Any>>

    @GET
    fun get(@Url url: String?): Observable<BaseModels<Any>>

    /**
     * A null lang omits the header, and HeaderInterceptor then adds ApiConfig.lang.
     */
    @POST
    fun postRequest(@Header("lang") lang: String?, @Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * The map is handed to the converter as the whole request body; it is not form-encoded.
     */
    @POST
    fun forgotPassword(@Url url: String?, @Header("lang") lang: String?, @Body params: Map<String, Any>): Observable<BaseModels<Any>>

    @POST
    fun sendPhoneCode(@Url url: String?, @Header("lang") lang: String?, @Body params: Map<String, Any>): Observable<BaseModels<Any>>

    @POST
    fun getPhoneCode(@Url url: String?, @Header("lang") lang: String?, @Body params: Map<String, Any>): Observable<BaseModels<Any>>

    @POST
    fun modifyPwdNew(@Header("lang") lang: String?, @Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * This path is resolved against the Retrofit base URL, and phone is sent as a query parameter.
     */
    @GET("usercenter/api/authenticate/sendVerifyCode")
    fun sendVerifyCode(@Header("lang") lang: String?, @Query("phone") phone: String?): Observable<BaseModels<Any>>

    @POST("usercenter/api/authenticate/updatePassword")
    fun updatePassword(@Header("lang") lang: String?, @Body params: Map<String, Any>): Observable<BaseModels<Any>>

    // --- QR log-in, IoT platform (scan results, tickets, payments) ---
    @POST("usercenter/api/qrlogin/confirm")
    fun confirmQrLogin(@Query("qrCode") qrText: String?): Observable<BaseModels<Any>>

    /**
     * A null orgId drops the header. The reply text comes back undecoded.
     */
    @GET
    fun joinOrg(@Header("orgId") orgId: String?, @Url url: String?): Observable<String>

    @GET
    fun scanQrCode(@Header("orgId") orgId: String?, @Url url: String?): Observable<String>

    @GET("iot/ticket/verify")
    fun scanTicket(@Header("orgId") orgId: String?, @Query("code") code: String?): Observable<String>

    @GET
    fun request(@Header("orgId") orgId: String?, @Url url: String?): Observable<BaseModels<Any>>

    // --- page features: task points, bookmarks, uploads ---
    @POST
    fun chargeLog(@Header("lang") lang: String?, @Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    @POST
    fun receiveAward(@Header("lang") lang: String?, @Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * The code travels in the query string, while the body is sent as given.
     */
    @POST("taskmanagement/api/systemtask/receiveAward")
    fun postAward(@Header("lang") lang: String?, @Query("code") code: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    @POST
    fun addBookmark(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    @POST
    fun deleteBookmark(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    @POST
    fun bookmarkDelete(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * The items are in getObject().getPageContent(), which is empty once every bookmark is
     * deleted.
     */
    @POST
    fun bookmarkList(@Url url: String?, @Body body: RequestBody): Observable<TagResponseModel>

    @POST
    fun getBookmarkList(@Url url: String?, @Body body: RequestBody): Observable<TagResponseModel>

    /**
     * The part keeps the form name and filename it was built with. The params go into the query
     * string, not as extra parts.
     */
    @Multipart
    @POST
    fun uploadImage(@Header("lang") lang: String?, @Url url: String?, @Part file: MultipartBody.Part, @QueryMap params: Map<String, Any>): Observable<BaseModels<PictureModel>>

    @Multipart
    @POST
    fun uploadFile(@Header("lang") lang: String?, @Url url: String?, @Part file: MultipartBody.Part, @QueryMap params: Map<String, Any>): Observable<BaseModels<PictureModel>>

    // --- notices, update check, banner, error reports, other web APIs ---
    @GET
    fun checkVersion(@Url url: String?, @Header("Authorization") token: String?): Observable<BaseModels<Any>>

    /**
     * A reply that is a JSON list instead of one object fails decoding, which BaseObserver reports
     * as PARSE_ERROR.
     */
    @GET
    fun getBannerConfig(@Url url: String?): Observable<BannerModel>

    @POST
    fun reportError(@Url url: String?, @Body body: RequestBody): Observable<BaseModels<Any>>

    /**
     * Any absolute URL works here. The bearer token is added only when the URL points at the
     * backend's host and port.
     */
    @GET
    fun requestUrl(@Url url: String?): Observable<String>
}

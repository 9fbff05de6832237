package network;

import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpHelper;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers every backend call carries unless the call sets them itself: {@code lang}
 * (ApiConfig.lang) and, on calls to the backend's own host, {@code Authorization: Bearer <stored access
 * token>} once logged in (outside hosts such as WeChat's never see the token).
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        if (request.header("lang") == null) builder.header("lang", ApiConfig.lang);
        HttpUrl backend = HttpUrl.parse(ApiConfig.baseUrl);
        boolean toBackend = backend != null && backend.host().equals(request.url().host()) && backend.port() == request.url().port();
        if (toBackend && request.header("Authorization") == null) {
            String token = "";
            try {
                token = SpHelper.getString(AppKeys.accessTokenKey);
            } catch (RuntimeException noContextYet) {
                // no app context: no stored token
            }
            if (token != null && !token.isEmpty()) builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}

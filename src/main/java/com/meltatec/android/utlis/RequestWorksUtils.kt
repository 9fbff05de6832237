package com.meltatec.android.utlis

import android.content.Context
import a6.k_2
import a6.p_2
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.LoginModel
import network.ApiConfig
import network.RxSchedulers
import d6.a_2
import kotlin.jvm.internal.Ref

object RequestWorksUtils {

    interface Callback<T> {
        fun onSuccess(data: T)
        fun onError(message: String?)
    }

    class LoginObserver(
        compositeDisposable: a_2,
        private val callback: Callback<LoginModel>?
    ) : BaseObserver<LoginModel>(compositeDisposable) {

        override fun onBaseNext(data: LoginModel) {
            // Both tokens are stored before the callback runs, so onSuccess can read them back
            // through SpUtils.
            SpUtils.putString(CommonVar.refreshTokenKey, data.refresh_token)
            SpUtils.putString(CommonVar.accessTokenKey, data.access_token)
            callback!!.onSuccess(data)
        }

        override fun onBaseError(message: String?) {
            callback!!.onError(message)
        }
    }

    /**
     * Fills params in place. With needUserLogin true and a login type other than "local", no grant
     * fields are added before the request is sent.
     */
    private fun requestToken(
        needUserLogin: Boolean,
        lang: Ref.ObjectRef<String>,
        params: TokenRequestParams
    ): p_2<LoginModel> {
        if (needUserLogin) {
            if (SpUtils.getString(CommonVar.loginTypeKey) == "local") {
                params.put("grant_type", "password")
                params.put("password", SpUtils.getString(CommonVar.userPasswordKey))
                params.put("username", "local:" + SpUtils.getString(CommonVar.userNameKey))
            }
        } else {
            params.put("grant_type", "refresh_token")
            params.put("refresh_token", SpUtils.getString(CommonVar.refreshTokenKey))
        }
        return ApiConfig.getInstance().apiService.getToken(lang.element as String, params)
    }

    fun refreshToken(
        context: Context,
        compositeDisposable: a_2,
        needUserLogin: Boolean,
        callback: Callback<LoginModel>?
    ) {
        // The locale is resolved once, before the chain starts, and held in a Ref so the concatMap
        // lambda reads that value.
        val lang = Ref.ObjectRef<String>()
        lang.element = LocaleUtils.resolveLocaleTag(context, SpUtils.getString("morelang"))
        // Reset before the token request is built.
        ApiConfig.loginState = 0
        // Each call gets a fresh params map. concatMap builds the request only when that single
        // item is emitted.
        k_2.just(TokenRequestParams())
            .concatMap { params -> requestToken(needUserLogin, lang, params) }
            .compose(RxSchedulers.schedulerTransformer(context))
            .subscribe(LoginObserver(compositeDisposable, callback))
    }
}

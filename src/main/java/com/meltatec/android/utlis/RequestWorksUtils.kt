/*
 * Fetches a new access token and stores it. refreshToken resets ApiConfig.loginState, resolves the
 * request language, and wraps a new TokenRequestParams in an Observable whose concatMap fills it
 * through requestToken and issues the API call. The RxSchedulers transformer is applied, and
 * LoginObserver saves both tokens to SpHelper before handing the model to the optional callback.
 */
package com.meltatec.android.utlis

import android.content.Context
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.meltatec.android.base.BaseObserver
import com.meltatec.android.model.LoginModel
import network.ApiConfig
import network.RxSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.internal.Ref

object RequestWorksUtils {

    interface Callback<T> {
        fun onSuccess(data: T)
        fun onError(message: String?)
    }

    class LoginObserver(
        compositeDisposable: CompositeDisposable,
        private val callback: Callback<LoginModel>?
    ) : BaseObserver<LoginModel>(compositeDisposable) {

        override fun onBaseNext(data: LoginModel) {
            // Both tokens are saved before the callback runs, so code in onSuccess reads the new
            // values.
            SpHelper.putString(AppKeys.refreshTokenKey, data.refresh_token)
            SpHelper.putString(AppKeys.accessTokenKey, data.access_token)
            callback?.onSuccess(data)
        }

        override fun onBaseError(message: String?) {
            callback?.onError(message)
        }
    }

    private fun requestToken(
        needUserLogin: Boolean,
        lang: Ref.ObjectRef<String>,
        params: TokenRequestParams
    ): ObservableSource<LoginModel> {
        // With needUserLogin and a stored login type of "local", this sends a password grant whose
        // username carries a "local:" prefix. With needUserLogin and any other login type, no
        // fields are added. Otherwise the saved refresh token is sent.
        if (needUserLogin) {
            if (SpHelper.getString(AppKeys.loginTypeKey) == "local") {
                params.put("grant_type", "password")
                params.put("password", SpHelper.getString(AppKeys.userPasswordKey))
                params.put("username", "local:" + SpHelper.getString(AppKeys.userNameKey))
            }
        } else {
            params.put("grant_type", "refresh_token")
            params.put("refresh_token", SpHelper.getString(AppKeys.refreshTokenKey))
        }
        return ApiConfig.getInstance().apiService.getToken(lang.element as String, params)
    }

    fun refreshToken(
        context: Context,
        compositeDisposable: CompositeDisposable,
        needUserLogin: Boolean,
        callback: Callback<LoginModel>?
    ) {
        val lang = Ref.ObjectRef<String>()
        lang.element = LocaleUtils.resolveLocaleTag(context, SpHelper.getString("morelang"))
        ApiConfig.loginState = 0
        Observable.just(TokenRequestParams())
            .concatMap { params -> requestToken(needUserLogin, lang, params) }
            .compose(RxSchedulers.schedulerTransformer(context))
            .subscribe(LoginObserver(compositeDisposable, callback))
    }
}

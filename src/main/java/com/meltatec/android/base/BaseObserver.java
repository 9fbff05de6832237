/*
 * An abstract RxJava Observer that turns stream errors into one string callback, onBaseError, and
 * shows a toast for common failure kinds. onError sorts the Throwable by type: HTTP 400 and 401
 * pass the server's error body, while other failures map to an ExceptionReason that onException
 * toasts. onNext forwards to onBaseNext. onSubscribe registers the Disposable with an optional
 * CompositeDisposable and checks connectivity up front.
 */
package com.meltatec.android.base;

import io.reactivex.Observer;
import com.google.gson.JsonParseException;
import com.meltatec.android.MyApplication;
import com.meltatec.android.R;
import com.meltatec.android.networks.ServerResponseException;
import com.meltatec.android.utlis.NetworkUtils;
import com.meltatec.android.utlis.PermissionUtils;
import com.meltatec.android.utlis.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<T> {


    /**
     * Stays null with the no-argument constructor, in which case onSubscribe tracks nothing.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Failure categories; onException maps each one to a string resource shown as a short toast.
     */
    public enum ExceptionReason {
        /**
         * 解析数据失败
         */
        PARSE_ERROR,
        /**
         * 网络问题
         */
        BAD_NETWORK,
        /**
         * 连接错误
         */
        CONNECT_ERROR,
        /**
         * 连接超时
         */
        CONNECT_TIMEOUT,
        /**
         * 未知错误
         */
        UNKNOWN_ERROR,


    }

    public BaseObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;

    }
    public BaseObserver() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            switch (httpException.code()) {
                // These codes carry a server-written body, so its raw text goes to onBaseError
                // instead of the exception message, and no toast is shown.
                case 401:
                case 400:
                    try {

                        onBaseError(httpException.response().errorBody().string());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    break;

                default:
                    // For example, a 500 response toasts bad_network and then passes the
                    // HttpException message on.
                    onException(ExceptionReason.BAD_NETWORK);
                    onBaseError(e.getMessage());
                    break;
            }
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            // The connect_error toast appears only while the device reports a network; onBaseError
            // gets the message either way.
            if (NetworkUtils.isNetworkAvailable()) {
                onException(ExceptionReason.CONNECT_ERROR);
            }
            onBaseError(e.getMessage());
        } else if (e instanceof InterruptedIOException) {
            // SocketTimeoutException extends InterruptedIOException, so timeouts land here. The
            // resource toast is shown when the thread is not interrupted, and a fixed text
            // otherwise.
            if (!Thread.currentThread().isInterrupted()) {
                onException(ExceptionReason.CONNECT_TIMEOUT);
            } else {
                ToastUtils.showShortText("连接超时!!!");
            }
            onBaseError(e.getMessage());
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            onException(ExceptionReason.PARSE_ERROR);
            onBaseError(e.getMessage());
        }else if (e instanceof ServerResponseException) {
            // Server-side failures get no toast; the subclass handles the message alone.
            onBaseError(e.getMessage());

        } else {

            onException(ExceptionReason.UNKNOWN_ERROR);
            onBaseError(e.getMessage());
        }
    }

    /**
     * 错误信息
     */
    public abstract void onBaseError(String errorMsg);

    /**
     * Public and non-final, so a subclass can override it to change or suppress the toast for each
     * reason.
     */
    public void onException(ExceptionReason reason) {
        switch (reason) {
            case CONNECT_ERROR:
                ToastUtils.showShortResource(R.string.connect_error);
                break;

            case CONNECT_TIMEOUT:
                ToastUtils.showShortResource(R.string.connect_timeout);
                break;

            case BAD_NETWORK:
                ToastUtils.showShortResource(R.string.bad_network);
                break;

            case PARSE_ERROR:
                ToastUtils.showShortResource(R.string.parse_error);
                break;

            case UNKNOWN_ERROR:
            default:
                ToastUtils.showShortResource(R.string.unknown_error);
                break;
        }
    }

    /**
     * Left empty so subclasses need not implement it; onSubscribe also calls it when offline.
     */
    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T response) {
        onBaseNext(response);
    }

    public abstract void onBaseNext(T response);

    @Override
    public void onSubscribe(Disposable d) {
        if (compositeDisposable != null) {
            compositeDisposable.add(d);
        }
        // When offline, onComplete runs straight from onSubscribe, but the Disposable stays
        // active.
        if (!NetworkUtils.isNetworkAvailable()) {
            onComplete();
            // The "open the network" toast is skipped unless PermissionUtils reports the
            // application context as granted.
            if (!PermissionUtils.isGranted(MyApplication.Companion.getContext())) {
                return;
            }
            ToastUtils.showShortResource(R.string.please_open_the_network);
        }

    }
}

// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (not served). No network, no QQ app
// hand-off: shareToQQ / shareToQzone record the request (getLastShareParams) and answer at once
// through the IUiListener: onError(UiError ERROR_QQ_NOT_INSTALLED, "QQ not installed") when the
// QQ package (com.tencent.mobileqq) is not installed, otherwise onComplete({"ret":0}) as if the
// user finished the share in QQ. A missing app id answers onError(ERROR_PARAM).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int ERROR_PARAM = -5;
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private Bundle lastShareParams;

    private Tencent(String appId) { this.appId = appId; }

    public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

    public String getAppId() { return appId; }

    public boolean isQQInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { share(activity, params, listener); }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { share(activity, params, listener); }

    /** Stand-in record: the parameters of the last share request. */
    public Bundle getLastShareParams() { return lastShareParams; }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        if (listener == null) return;
        if (appId == null || appId.isEmpty()) {
            listener.onError(new UiError(ERROR_PARAM, "appId is empty", null));
        } else if (!isQQInstalled(activity)) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ not installed", null));
        } else {
            JSONObject ok = new JSONObject();
            try {
                ok.put("ret", 0);
            } catch (JSONException ignored) {
            }
            listener.onComplete(ok);
        }
    }
}

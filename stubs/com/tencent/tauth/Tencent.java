// Stand-in for the QQ connect SDK's com.tencent.tauth.Tencent (not served). No network, no hand-off to QQ:
// shareToQQ / shareToQzone keep the request (getLastShareParams) and answer at once through the
// IUiListener: onError(UiError -6, "QQ not installed") when com.tencent.mobileqq is not installed, else
// onComplete({"ret":0}) as if the user finished the share in QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private Bundle lastShareParams;

    private Tencent(String appId) { this.appId = appId; }

    public static Tencent createInstance(String appId, Context context) { return new Tencent(appId); }

    public String getAppId() { return appId; }

    public boolean isQQInstalled(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { share(activity, params, listener); }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { share(activity, params, listener); }

    public Bundle getLastShareParams() { return lastShareParams; }

    /**
     * The listener is answered right away, on the calling thread, whereas the library answers only
     * after QQ returns and the app passes its onActivityResult on through
     * Tencent.onActivityResultData.
     */
    private void share(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        if (listener == null) return;
        if (!isQQInstalled(activity)) listener.onError(new UiError(-6, "QQ not installed", null));
        else listener.onComplete(new JSONObject(java.util.Collections.singletonMap("ret", 0)));
    }
}

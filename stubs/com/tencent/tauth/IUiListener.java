// Stand-in for the QQ connect SDK's com.tencent.tauth.IUiListener (not served): how Tencent answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
    void onError(UiError error);
    void onCancel();
    void onWarning(int code);
}

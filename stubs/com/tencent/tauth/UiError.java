// Stand-in for the QQ connect SDK's com.tencent.tauth.UiError (not served): an error answer.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() { return "UiError{code=" + errorCode + ", msg=" + errorMessage + ", detail=" + errorDetail + "}"; }
}

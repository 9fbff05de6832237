/*
 * Shows the outcome of a scanned payment code and lets the user confirm or cancel that payment on
 * the server. initView reads the stored scan result from SpHelper and splits it on '#' into a
 * status code, a message and an optional pay id, then draws the failure state when the code is not
 * 200. The click handlers share the parsed payId and the saved text position top with initView:
 * the success button posts to "/pay/" + payId and the failure button posts to "/cancelPay/" +
 * payId. Both requests go through ApiConfig's apiService with the stored org id, and each answer
 * updates the status view, the message and which buttons are visible.
 */
package com.meltatec.android.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltatec.android.R;
import com.meltatec.android.base.BaseActivity;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.utlis.AppKeys;
import com.meltatec.android.utlis.SpHelper;
import com.meltatec.android.utlis.StringUtil;
import com.meltatec.android.utlis.ToastUtils;
import com.meltatec.android.view.CustomStatusView;

import network.ApiConfig;
import network.RxSchedulers;

public class PayStatusActivity extends BaseActivity {
    public CustomStatusView statusView;
    public TextView statusText;
    public Button successButton;
    public Button failureButton;
    public Button confirmButton;
    /**
     * Keeps StringUtil.defaultValue unless the scan result has exactly four fields; both request
     * handlers test it with StringUtil.isEmpty to choose between calling the server and closing
     * without a request.
     */
    public String payId = StringUtil.defaultValue;
    public Context context = this;
    /**
     * The message's original top, read in initView; the message is raised 30 pixels while the scan
     * message is shown and put back at this value when the pay answer arrives.
     */
    public int top = 0;

    @Override
    public int setLayoutId() {
        return R.layout.activity_paystatus;
    }

    @Override
    public void initView() {
        statusView = findViewById(R.id.as_status);
        statusText = findViewById(R.id.statusValue);
        successButton = findViewById(R.id.as_btn_success);
        failureButton = findViewById(R.id.as_btn_failure);
        confirmButton = findViewById(R.id.confirmButton);
        // The activity only reads this stored value; an empty value skips all parsing and leaves
        // every button in its layout state.
        String qrIoCodeResult = SpHelper.getString(AppKeys.qrIoCodeResultKey);
        if (!StringUtil.isEmpty(qrIoCodeResult)) {
            // 格式: ?#状态码#提示信息[#支付ID]
            String[] resultFields = qrIoCodeResult.split("#");
            // Fewer than three fields skips parsing, so the default layout stays and payId keeps
            // its default. For example, "x#200#OK#42" gives code 200, message "OK" and pay id
            // "42", while "x#500#Err" gives a failure with no pay id.
            if (resultFields.length >=3) {
                String statusCode = resultFields[1];
                String statusMessage = resultFields[2];
                statusText.setText(statusMessage);
                top = statusText.getTop();
                statusText.setTop(top-30);
                // Allowing at most nine digits keeps parseInt from overflowing, since 999999999 is
                // below Integer.MAX_VALUE; a sign or a tenth digit also yields -1.
                int intStatusCode = statusCode.matches("\\d{1,9}") ? Integer.parseInt(statusCode) : -1; // not a code: a failure
                // Only exactly four fields set a pay id; a fifth field or more leaves payId at its
                // default.
                if (resultFields.length == 4) {
                    payId = resultFields[3];
                }
                // With code 200 the success and failure buttons stay visible, so the user still
                // chooses to pay or cancel; any other code leaves only the confirm button.
                if (intStatusCode != 200) {
                    statusView.loadFailure();
                    successButton.setVisibility(View.INVISIBLE);
                    failureButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        }
        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choice buttons are disabled before the request so a second tap cannot send
                // another pay or cancel request meanwhile; each error callback below enables them
                // again.
                failureButton.setEnabled(false);
                successButton.setEnabled(false);
                statusView.loadLoading();
                if(!StringUtil.isEmpty(payId)) {
                    ApiConfig.loginState = 1;
                    String uri = ApiConfig.iotPlatformUrl + "/pay/" + payId;
                    // The org id comes from SpHelper and the full URI is built above; the
                    // RxSchedulers transformer is applied with this activity as context before
                    // subscribing.
                    ApiConfig.getInstance().apiService.request(SpHelper.getString(AppKeys.orgIdViewKey), uri)
                            .compose(RxSchedulers.schedulerTransformer(context))
                            .subscribe(new BaseObserver<BaseModels>() {
                                @Override
                                public void onBaseError(String msg) {
                                    failureButton.setEnabled(true);
                                    successButton.setEnabled(true);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtils.showDebugFormatted(e.getLocalizedMessage());
                                    failureButton.setEnabled(true);
                                    successButton.setEnabled(true);
                                }

                                @Override
                                public void onException(ExceptionReason reason) {
                                    ToastUtils.showDebugFormatted(reason.toString());
                                    failureButton.setEnabled(true);
                                    successButton.setEnabled(true);
                                }

                                @Override
                                public void onBaseNext(BaseModels payResponse) {
                                    // Puts the message back at the position initView saved before
                                    // raising it.
                                    statusText.setTop(top);
                                    int intStatusCode = payResponse.getCode();
                                    // The server's own code decides the result, and both branches
                                    // show the server's message and leave only the confirm button.
                                    if (intStatusCode == 200) {
                                        //消费成功
                                        statusView.loadSuccess();
                                        statusText.setText(payResponse.getMessage());
                                        successButton.setVisibility(View.INVISIBLE);
                                        failureButton.setVisibility(View.INVISIBLE);
                                        confirmButton.setVisibility(View.VISIBLE);
                                    } else {
                                        statusView.loadFailure();
                                        statusText.setText(payResponse.getMessage());
                                        successButton.setVisibility(View.INVISIBLE);
                                        failureButton.setVisibility(View.INVISIBLE);
                                        confirmButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }else {
                    // With no pay id there is nothing to send, so only the confirm button is
                    // offered.
                    successButton.setVisibility(View.INVISIBLE);
                    failureButton.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        failureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isEmpty(payId)) { finish(); return; } // nothing to cancel
                String uri = ApiConfig.iotPlatformUrl + "/cancelPay/" + payId;
                // The activity closes only when the server answers 200; any other code or error
                // keeps it open, so the user can retry or confirm.
                ApiConfig.getInstance().apiService.request(SpHelper.getString(AppKeys.orgIdViewKey), uri)
                        .compose(RxSchedulers.schedulerTransformer(context))
                        .subscribe(new BaseObserver<BaseModels>() {
                            // A server-reported error is ignored and the screen stays as it is.
                            @Override
                            public void onBaseError(String msg) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showDebugFormatted(e.getLocalizedMessage());
                            }

                            @Override
                            public void onException(ExceptionReason reason) {
                                ToastUtils.showDebugFormatted(reason.toString());
                            }

                            @Override
                            public void onBaseNext(BaseModels cancelPayResponse) {
                                if (cancelPayResponse.getCode() == 200) {
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    /**
     * All setup happens in initView, so nothing is loaded here.
     */
    @Override
    public void initData() {

    }
}

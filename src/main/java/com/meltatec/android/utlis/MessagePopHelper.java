/*
 * Shows server-sent popup notices one at a time in a single shared dialog that works through a
 * queue. fetchMessages asks the server at most once per 10 seconds and passes the list to
 * showMessages. showMessages drops ids already stored as read, then either appends to the queue of
 * an open dialog or builds a new dialog, caches its views in static fields and renders the head of
 * the queue through showMessage. The close and detail buttons mark the current notice read, both
 * in local storage and on the server, remove it and render the next one or dismiss. All of this
 * state is static, so every instance drives the same popup, and showMessage may only run after
 * showMessages has inflated and cached the views.
 */
package com.meltatec.android.utlis;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltatec.android.MyApplication;
import com.meltatec.android.R;
import com.meltatec.android.activity.HomeActivity;
import com.meltatec.android.activity.WebViewActivity;
import com.meltatec.android.base.BaseObserver;
import com.meltatec.android.model.BaseModels;
import com.meltatec.android.model.MessagePopModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.message.WebHomeFragment;
import com.bumptech.glide.Glide;
import network.ApiConfig;
import network.RxSchedulers;

//弹窗公用类
public class MessagePopHelper {
    /**
     * Non-null from the moment showMessages builds a dialog until dismissDialog clears it; a
     * showing dialog makes later showMessages calls only enqueue.
     */
    public static Dialog dialog;
    public static View popView;
    /**
     * Pending notices. Element 0 is the one on screen and is the same object as currentMessage, so
     * removing currentMessage advances the queue.
     */
    public static List<MessagePopModel> messageQueue = new ArrayList<>();
    /**
     * The notice now rendered, and the one both click handlers mark read and remove.
     */
    public static MessagePopModel currentMessage;
    /**
     * These view fields are reassigned from the freshly inflated layout each time a new dialog is
     * built; showMessage writes into whichever set is current.
     */
    public static ImageView popImage;
    public static Button detailButton;
    public static View lineView;
    public static TextView contentView;
    public static View upgradeBg;
    public static TextView titleView;

    /**
     * 多条弹窗消息
     */
    public void showMessages(final Context context, List<MessagePopModel> models) {
        if (context == null) {
            return; // no screen open (a push woke the app): the notice stays unread and comes with the next fetch
        }
        // Nothing is shown unless a non-empty value is stored under saveUrlCacheValueKey;
        // fetchMessages checks the same value.
        String saveUrlCacheValue = SpHelper.getString(AppKeys.saveUrlCacheValueKey);
        if (saveUrlCacheValue == null || saveUrlCacheValue.isEmpty()) {
            return;
        }
        //过滤已读的消息
        String readText = SpHelper.getString(AppKeys.readMessageIdKey);
        // The loops iterate the original models while removing from this copy, which avoids
        // modifying the list being walked. For example, ids [a, b, c] with stored read list ["b"]
        // leave [a, c].
        List<MessagePopModel> result = new ArrayList<>(models);
        if (readText != null && !readText.isEmpty()) {
            List<String> readIds = parseIdList(readText);
            for (MessagePopModel model : models) {
                for (String id : readIds) {
                    if (id.equals(model.id)) {
                        result.remove(model);
                    }
                }
            }
        }
        //过滤后的消息数量为0，直接返回
        if (result.size() == 0) {
            return;
        }
        // While a dialog is open, only notices whose id is not already queued are appended, and
        // the dialog keeps its current notice. For example, queue [a, c] plus result [c, d]
        // becomes [a, c, d], and d appears once a and c are closed.
        if (dialog != null && dialog.isShowing()) {
            List<MessagePopModel> newModels = new ArrayList<>();
            for (MessagePopModel newModel : result) {
                Boolean isNew = true;
                for (MessagePopModel oldModel : messageQueue) {
                    if (newModel.id.equals(oldModel.id)) {
                        isNew = false;
                    }
                }
                if (isNew) {
                    newModels.add(newModel);
                }
            }
            messageQueue.addAll(newModels);
            return;
        }
        // A new dialog takes the filtered list as its queue and renders its first entry before the
        // buttons are wired and the view is attached.
        dialog = null;
        dialog = new Dialog(context, R.style.DialogTheme);// 创建自定义样式dialog
        messageQueue = result;// 消息队列
        currentMessage = result.get(0);
        popView = LayoutInflater.from(context).inflate(R.layout.message_pop, null);//加载布局
        popImage = popView.findViewById(R.id.messagepop_img);
        titleView = popView.findViewById(R.id.message_content_detail);
        contentView = popView.findViewById(R.id.messagePop_warm);
        lineView = popView.findViewById(R.id.message_line);
        detailButton = popView.findViewById(R.id.messagepop_detail_btn);
        upgradeBg = popView.findViewById(R.id.upgrade_bg);
        // This must follow the findViewById calls above, because showMessage writes into those
        // static fields.
        showMessage(context, currentMessage);
        View closePop = popView.findViewById(R.id.messagepop_close);
        // Both listeners capture this context, so every later notice in the queue is rendered and
        // opened with it.
        closePop.setOnClickListener((View v) -> onCloseClicked(context, v));
        //查看详情
        detailButton.setOnClickListener(v -> onDetailClicked(context, v));
        // Taps outside the dialog do not dismiss it, so the queue moves forward through the close
        // and detail buttons.
        dialog.setCanceledOnTouchOutside(false);// 点击外部不可关闭
        dialog.setContentView(popView);
        dialog.show();// 开启消息弹窗
    }

    /**
     * The notice is marked read first, so it is filtered out of later fetches even if rendering
     * the next one fails. For msgType "28" the close also makes the web fragment at tab 1 of
     * HomeActivity run onFetchOrgList('').
     */
    private void onCloseClicked(Context context, View v) {
        markRead(currentMessage.id);
        if (currentMessage.msgType.equals("28")) {
            HomeActivity home = (HomeActivity)ActivityStack.Companion.requireInstance().findActivity(HomeActivity.class);
            WebHomeFragment frg = (WebHomeFragment)home.bottomAdapter.getFragment(1);
            frg.evaluateScript("onFetchOrgList('')");
        }
        // After removal, index 0 is the next notice. An empty queue, or an exception while
        // rendering, dismisses the dialog so it is not left stuck on a stale notice.
        messageQueue.remove(currentMessage);
        try {
            if (messageQueue.size() > 0) {
                currentMessage = messageQueue.get(0);
                showMessage(context, currentMessage);
            } else {
                dismissDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    /**
     * For msgType "28", clickUrl carries a targetOgrId. A match with the stored org id just drops
     * the notice. A different id asks the web page to switch org, empties the queue and dismisses.
     * Every other type opens clickUrl in WebViewActivity.
     */
    private void onDetailClicked(Context context, View v) {
        markRead(currentMessage.id);
        if (currentMessage.msgType.equals("28")) {
            // For example, "page?targetOgrId=7&a=1" gives {targetOgrId: "7", a: "1"}, so newOrgId
            // is "7".
            Map<String, String> queryParams = parseQueryParams(currentMessage.clickUrl);
            String newOrgId = queryParams.get("targetOgrId");
            String oldOrgId = SpHelper.getString(AppKeys.orgIdViewKey);
            if (newOrgId.equals(oldOrgId)) {
                messageQueue.remove(currentMessage);
                try {
                    if (messageQueue.size() > 0) {
                        currentMessage = messageQueue.get(0);
                        showMessage(context, currentMessage);
                    } else {
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortText("弹窗报错信息");
                    dismissDialog();
                }
            } else {
                HomeActivity home = (HomeActivity)ActivityStack.Companion.requireInstance().findActivity(HomeActivity.class);
                WebHomeFragment frg = (WebHomeFragment)home.bottomAdapter.getFragment(1);
                // Gson writes the id as a quoted JSON string, so it reaches the script as a single
                // string argument.
                frg.evaluateScript("onChangeOrg(" + new Gson().toJson(newOrgId) + ")");
                // Notices still queued are dropped here without being marked read, so their ids
                // stay out of the read list and a later fetch can show them again.
                messageQueue.clear();

                dismissDialog();
            }
            return;
        }
        String env = SpHelper.getString(AppKeys.downTimeEnvKey);
        String orgId = SpHelper.getString(AppKeys.orgIdViewKey);
        String userId = SpHelper.getString(AppKeys.userIdKey);
        String orgName = SpHelper.getString(AppKeys.organizationNameKey);
        String memberId = SpHelper.getString(AppKeys.memberIdKey);
        String memberNo = SpHelper.getString(AppKeys.memberNoKey);
        String memberName = SpHelper.getString(AppKeys.memberNameKey);
        String loginName = SpHelper.getString(AppKeys.userNameKey);
        String access_token = SpHelper.getString(AppKeys.accessTokenKey);
        String lang = LocaleUtils.getLocaleTag(context, LanguageUtils.getLanguage(MyApplication.Companion.getContext()));
        String unitIds = SpHelper.getString(AppKeys.unitIdsKey);
        String unitNames = SpHelper.getString(AppKeys.unitNamesKey);

        String urlGen = null;
        if (currentMessage.clickUrl.contains("?")) {
            urlGen = currentMessage.clickUrl;
        } else {
            currentMessage.clickUrl = currentMessage.clickUrl + "?";
            urlGen = currentMessage.clickUrl;
        }

        String params = "&env=" + env +
                "&orgId=" + orgId +
                "&user_id=" + userId +
                "&orgName=" + orgName +
                "&memberId=" + memberId +
                "&userId=" + userId +
                "&memberNo=" + memberNo +
                "&memberName=" + memberName +
                "&login_name=" + loginName +
                "&access_token=" + access_token +
                "&token=" + access_token +
                "&hideHeader=1" +
                "&lang=" + lang +
                "&unitIds=" + unitIds +
                "&unitNames=" + unitNames;
        if (StringUtil.isAppHostUrl(urlGen)) { // the session and personal ids go to the app's own pages only
            urlGen += params;
        }
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", urlGen);
        //查看完详情删除消息，重新设置进入的消息为第一条数据
        messageQueue.remove(currentMessage);
        if (messageQueue.size() > 0) {
            currentMessage = messageQueue.get(0);
            showMessage(context, currentMessage);
        } else {
            dismissDialog();
        }

        ActivityJumper.startActivity(context, WebViewActivity.class, bundle);

    }

    /**
     * 显示一条弹窗消息
     */
    public static void showMessage(Context context, MessagePopModel model) {
        if (model.title != null) {
            titleView.setText(model.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (model.msgText != null) {
            contentView.setText(model.msgText);
        }
        ConstraintSet set = new ConstraintSet();
        // Cloning the current constraints and applying them back changes only the content's bottom
        // anchor. This needs the inflated root to be a ConstraintLayout. The margin of 14 passed
        // to connect is in pixels.
        set.clone((ConstraintLayout)popView);
        if (model.clickUrl.length() == 0) {
            set.connect(contentView.getId(), ConstraintSet.BOTTOM, upgradeBg.getId(), ConstraintSet.BOTTOM,
                    14);
        } else {
            set.connect(contentView.getId(), ConstraintSet.BOTTOM, lineView.getId(), ConstraintSet.BOTTOM,
                    14);
        }
        set.applyTo((ConstraintLayout)popView);

        if (model.clickUrl.length() == 0) {
            // INVISIBLE rather than GONE keeps the button's space, so the dialog's height stays
            // the same whether or not a link exists.
            lineView.setVisibility(View.INVISIBLE);
            detailButton.setVisibility(View.INVISIBLE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);
        }
        if (Integer.parseInt(model.msgType) == 0) {
            // msgType 0 always uses the bundled mipmap "systempop". Other types first look for a
            // bundled mipmap named after picUrl's file.
            int systemImage = context.getResources().getIdentifier("systempop", "mipmap", context.getPackageName());
            popImage.setImageResource(systemImage);
        } else {
            String picString = model.picUrl;
            String[] nameParts = picString.substring(picString.lastIndexOf("/") + 1).split("[.]");
            String imageName = nameParts.length > 0 ? nameParts[0].toLowerCase(Locale.ROOT) : "";
            int currentImage = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
            // getIdentifier returns 0 when no match exists, and in that case Glide loads the
            // remote picUrl with a placeholder shown meanwhile.
            if (currentImage != 0) {
                popImage.setImageResource(currentImage);
            } else {
                Glide.with(context).load(model.picUrl).placeholder(R.drawable.messagepopjiazai).into(popImage);
            }
        }
    }

    /**
     * 发起请求获取弹窗消息
     */
    public void fetchMessages(final Context context) {
        // It has the same two preconditions as showMessages, and the same rule applies: without a
        // context nothing is fetched.
        if (context == null) {
            return;
        }
        String saveUrlCacheValue = SpHelper.getString(AppKeys.saveUrlCacheValueKey);
        if (saveUrlCacheValue == null || saveUrlCacheValue.isEmpty()) {
            return;
        }
        Long popTime = SpHelper.getLong("message_pop_time");
        if (popTime == null) {
            popTime = 0l;
        }
        Long currentTime = System.currentTimeMillis();
        // This is a throttle on the time stored at "message_pop_time". With a stored 1,000,000 and
        // a current 1,009,999, the difference of 9,999 ms is under 10,000 and the call returns.
        // The time is saved before the request, so a failed request still starts a new 10-second
        // window.
        if (currentTime - popTime < 10000) {
            return;
        }
        //刷新当前时间
        SpHelper.putLong("message_pop_time", currentTime);
        String orgId = SpHelper.getString(AppKeys.orgIdViewKey);
        String memberId = SpHelper.getString(AppKeys.memberIdKey);
        String userId = SpHelper.getString(AppKeys.userIdKey);
        String clientId = "mpm";
        String brand = "pop";
        String url = ApiConfig.pushResultUrl
                + "?orgId=" + orgId
                + "&memberId=" + memberId
                + "&fromClientId=" + clientId
                + "&channel=" + brand
                + "&userId=" + userId;
        ApiConfig.getInstance().apiService
                .get(url)
                .compose(RxSchedulers.schedulerTransformer(MyApplication.Companion.getContext()))
                .subscribe(new BaseObserver<BaseModels>() {
                    @Override
                    public void onBaseNext(BaseModels response) {
                        int code = response.getCode();
                        // Only a 200 code with a non-empty list reaches showMessages. Errors and
                        // empty lists show nothing.
                        if (code == 200) {
                            if (response.getResultData().getList().size() > 0) {
                                List<MessagePopModel> messageList = response.getResultData().getList();
                                showMessages(context, messageList);
                            }
                        }
                    }

                    @Override
                    public void onBaseError(String error) {
                    }
                });
    }

    /**
     * 标记已读
     */
    public final void markRead(String id) {
        synchronized (this) {
            String readText = SpHelper.getString(AppKeys.readMessageIdKey);
            List<String> result = new ArrayList<>();
            if (!readText.isEmpty()) {
                result = parseIdList(readText);
                if (result.size() >= 100) {
                    List<String> temp = new ArrayList<>();
                    for (int i = 50; i < result.size(); i++) {
                        temp.add(result.get(i));
                    }
                    result = temp;
                }
            }
            result.add(id);
            String json = toJson(result);
            SpHelper.putString(AppKeys.readMessageIdKey, json);
        }
        String url = ApiConfig.updatePopStatusUrl
                + "?id=" + id
                + "&orgId=" + SpHelper.getString(AppKeys.orgIdViewKey)
                + "&readStatus=" + 1;
        ApiConfig.getInstance().apiService
                .get(url)
                .compose(RxSchedulers.schedulerTransformer(MyApplication.Companion.getContext()))
                .subscribe(new BaseObserver<BaseModels>() {
                    @Override
                    public void onBaseNext(BaseModels response) {
                        response.getCode();
                    }

                    @Override
                    public void onBaseError(String error) {
                    }
                });
    }

    /**
     * dialog 消失
     */
    public static void dismissDialog() {
        // This needs a live dialog, because it dereferences the field. Clearing the reference
        // afterwards makes the next showMessages build a fresh dialog instead of enqueuing.
        dialog.hide();
        dialog.dismiss();
        try {
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the write side of the read list; parseIdList reverses it. Together they round-trip a
     * JSON array of id strings in local storage.
     */
    public static String toJson(List ids) {
        return new Gson().toJson(ids);
    }

    /**
     * 解析读取的json string为list
     */
    public static List<String> parseIdList(String idListString) {
        return new Gson().fromJson(idListString, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 截取url获取链接参数
     */
    public static String getQueryString(String url) {
        // Returns the text between the first and second "?": "a?x=1?y=2" gives "x=1". It returns
        // null when there is no "?" or nothing follows it. For "a?", split drops the trailing
        // empty piece and leaves one element.
        String[] split = url.trim().split("[?]");
        if (url.trim().length() > 1 && split.length > 1) {
            String queryString = split[1];
            if (queryString != null) {
                return queryString;
            }
        }
        return null;
    }

    /**
     * 截取url获取链接参数map
     */
    public static Map<String, String> parseQueryParams(String url) {
        // Only the first two "="-pieces of each pair count, so "k=a=b" maps k to "a". A bare
        // "flag" maps to "". A later duplicate key overwrites an earlier one, and values are not
        // URL-decoded. For example, "h?targetOgrId=7&x" gives {targetOgrId: "7", x: ""}.
        Map<String, String> params = new HashMap<String, String>(50);
        String queryString = getQueryString(url);
        if (queryString == null) {
            return params;
        }
        String[] arr = queryString.split("[&]");
        for (String pair : arr) {
            String[] param = pair.split("[=]");
            if (param.length > 1) {
                params.put(param[0], param[1]);
            } else {
                String key = param[0];
                if (!key.isEmpty()) {
                    params.put(key, "");
                }
            }
        }
        return params;
    }

}

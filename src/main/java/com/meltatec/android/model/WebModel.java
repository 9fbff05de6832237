/*
 * Mirrors a JSON request with func, callback and params, as in the sample above. ParamsBean is one
 * flat Serializable bean with fields for many different requests. Fields with an initializer start
 * from that default; the rest start as null or zero until set.
 */
package com.meltatec.android.model;

import java.io.Serializable;

public class WebModel implements Serializable {

    /**
     * func : navigation
     * callback : 1366118724448
     * params : {"title":"payResult","key":"payResult","appCode":"app001","titles":"aa","imageBtn":""}
     */

    public String func;
    public String callback;
    public ParamsBean params;
    /**
     * Static, so one value is shared by every instance and is left out of the Java serialization
     * of a WebModel.
     */
    public static String paramsString;

    public static class ParamsBean implements Serializable {

        /**
         * Boxed Integer, so an absent value stays null, unlike int fields such as needExitBtn and
         * navBarHidden that default to 0. Unboxing a null throws NullPointerException.
         */
        public Integer setStatusBarColor;
        public String myName;
        public int needExitBtn = 0;

        public String companyCode = "";
        public String webString1 = "";
        public String images = "";

        public String myURL;
        public String title = "";
        public String homeName;

        public int navBarHidden = 0;
        public String homeURL;
        public String bgRgb;
        public String titleRgb;
        public String lang = "";
        public String packageName = "";
        public String taskTheme = "Title";
        public String taskPlace = "Guagnzhou";
        public String taskRemark = "Mark";
        public String username;
        public String password;
        public int countTime;
        public String countTitle;
        /**
         * 跳转的链接地址
         */
        public String jumpUrl;
        public String bookMarkFlag;
        public String type;
        //选取文件
        public String imgCount = "";
        public String appCode = "";
        public String uploadImgUrl = "";
        public String titles = "";
        public String imageBtn = "";
        /**
         * Boxed like setStatusBarColor, so each colour channel can be null when it is not
         * supplied.
         */
        public Integer bValue;
        public Integer gValue;
        public Integer rValue;
        public String token;
        /**
         * The time defaults are millisecond timestamps held as strings, so they must be parsed
         * before any arithmetic.
         */
        public String tipsTime = "1566900540000";
        public String businessId;
        public String listTypebId;
        public String assessmentIndexCode;
        public String listId;
        public String startTimeStamp = "1566900540000";// 13位时间戳
        public String endTimeStamp = "1566896940000";// 13位时间戳
        public String userName;//姓名

        public String key;
        public String refreshIdentifier = "";

        public String icon;//图片路径地址
        public String iconUrl;//图片路径地址
        public String mode;//标志
        public String value;
        public String messageURL;
        public String messageName;

        public String desc;
        public String text = "打卡成功";
        public int num;
        public String show;
        public String isShow;
        public String callLastViewJS;
        public String callNowViewJS;
        public int completeValue;
        public String badgeNum;//未处理条数
        public String path;
        public String url;
        public String className;
        public String fromClientId;

        public String orgId;
        public String memberId;
        public String datetime;
        public String msg;

        public String gender = "female";
        // picking files for the page (JsPickFileProcess, JsCallbackProcess)
        public Integer maxCountOfImage;
        /**
         * Like maxCountOfImage, these limits are Integer and stay null when not given.
         */
        public Integer maxCountOfVideo;
        public Integer maxCountTotal;
        public java.util.List<String> pickTypes;
        public String fileName;
        public String fileSize;
        public String packageCode;
    }
}

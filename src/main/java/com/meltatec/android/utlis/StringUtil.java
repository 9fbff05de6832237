/*
 * Offers string and URL helpers for the app's web pages. They set a lang query parameter from the
 * URL or the device language, append app parameters, and test whether a URL belongs to known host
 * groups. They also build an HTML page that displays a given URL. Prefix checks go through
 * startsWithAddress so a host must end at a boundary. isAppHostUrl decides whether
 * MessagePopHelper attaches session tokens to a link.
 */
package com.meltatec.android.utlis;

import android.content.Context;

import network.ApiConfig;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.meltatec.android.MyApplication;
import com.meltatec.android.R;

import org.json.JSONObject;

public class StringUtil {
    public static String defaultValue = "";

    /**
     * 给链接设置参数lang
     */
    public static String addLangParam(String url, Context mContext){
        // Uses the non-add mode, in which a Malay lang stays ms_MY instead of being mapped to
        // zh_CN.
        return setLangParam(url, mContext, false);
    }
    public static String setLangParam(String url, Context mContext, Boolean add){
        // 没有lang参数时先加上，下面再给它取值
        if(!url.contains("lang=")){
            // An empty lang= is added so that replaceParam below always finds a parameter to
            // rewrite. It is joined with "&", so the URL is expected to already have a query.
            url += "&lang=";
        }
        if(add){
            // Prefix checks also catch full tags, so "lang=zh_TW" is normalized to "lang=zh_CN".
            // In add mode, zh and ms both become zh_CN. A URL whose lang is empty or unrecognized
            // falls back to the device language.
            if(url.contains("lang=zh") || url.contains("lang=ms")){
                return replaceParam(url, "lang", "zh_CN");
            }
            //设置为英文
            if(url.contains("lang=en")){
                return replaceParam(url, "lang", "en_US");
            }

            //获取系统默认语言
            String language = LanguageUtils.getLanguage(mContext);
            if(language.contains("zh") || language.contains("ms")){
                return replaceParam(url, "lang", "zh_CN");
            }else {
                return replaceParam(url, "lang", "en_US");
            }
        }else {
            //设置为中文
            if(url.contains("lang=zh")){
                return replaceParam(url, "lang", "zh_CN");
            }
            //设置为英文
            if(url.contains("lang=en")){
                return replaceParam(url, "lang", "en_US");
            }
            //设置为马来语
            if(url.contains("lang=ms")){
                return replaceParam(url, "lang", "ms_MY");
            }
            //获取系统默认语言
            String language = LanguageUtils.getLanguage(mContext);
            // The device language decides in non-add mode. A language containing "ms" gives ms_MY
            // here but zh_CN in add mode, and anything that is neither zh nor ms gives en_US.
            if(language.contains("zh")){
                return replaceParam(url, "lang", "zh_CN");
            }else if(language.contains("ms")){
                return replaceParam(url, "lang", "ms_MY");
            }else{
                return replaceParam(url, "lang", "en_US");
            }
        }
    }
    public static String getStringRes(int resid){
        // A missing resource id gives "" instead of throwing.
        String result = "";
        try {
            result = MyApplication.Companion.getApp().getResources().getString(resid);
        } catch (Resources.NotFoundException e) {
            result = "";
        }
        return result;
    }
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
    public static boolean isEmpty(CharSequence str) {
        return (str == null || str.length() == 0);
    }
    public static boolean isIotPlatformUrl(String url){
        if(url == null || url.isEmpty()){
            return false;
        }
        if(startsWithAddress(url, "https://iotplatform-dev.vendor.example")
        || startsWithAddress(url, "https://iotplatform-test.vendor.example")
        || startsWithAddress(url, "https://iotplatform.vendor.example")
        || startsWithAddress(url, ApiConfig.iotPlatformUrl)){
            return true;
        }
        return false;
    }
    /** True when url has the scheme and host of one of the app's own servers: only these get the session's tokens. */
    public static boolean isAppHostUrl(String url){
        // A null url parses as "", which has no host, so it is never an app host.
        Uri uri = Uri.parse(url == null ? "" : url);
        if (uri.getHost() == null) return false;
        for (String own : new String[]{ApiConfig.BASE_URL, ApiConfig.apiBaseUrl, ApiConfig.mpmBaseUrl, ApiConfig.wapBaseUrl}) {
            Uri ownUri = Uri.parse("" + own);
            if (uri.getHost().equalsIgnoreCase(ownUri.getHost()) && String.valueOf(uri.getScheme()).equalsIgnoreCase(ownUri.getScheme())) {
                return true;
            }
        }
        return false;
    }
    public static boolean isLotteryUrl(String url){
        if (url == null || url.isEmpty()) {
            return false;
        }
        if(startsWithAddress(url, "https://lotterymall-dev.vendor.example")
                || startsWithAddress(url, "https://lotterymall-test.vendor.example")
                || startsWithAddress(url, "https://lotterymall.vendor.example")){
            return true;
        }
        return false;
    }
    public static boolean isQrcodeUrl(String url){
        if (url == null || url.isEmpty()) {
            return false;
        }
        if(startsWithAddress(url, "https://qrcode-dev.vendor.example")
                || startsWithAddress(url, "https://qrcode-test.vendor.example")
                || startsWithAddress(url, "https://qrcode.vendor.example")){
            return true;
        }
        return false;
    }
    /** Whether url starts with address and the address ends there: at the end of url, or where a path, query or fragment starts. */
    private static boolean startsWithAddress(String url, String address){
        return url.startsWith(address) && (url.length() == address.length() || "/?#".indexOf(url.charAt(address.length())) >= 0);
    }
    public static boolean isBlank(String string){
        return (string == null || string.trim().length() == 0);
    }
    public static String appendAppParams(String webUrl){
        // appOrgType and apptype are added only when missing. appTypeCode is always appended: 2
        // when the stored code is "2", else 1.
        if(!webUrl.contains("appOrgType=")){
            webUrl += "&appOrgType=group_1";
        }
        if(!webUrl.contains("apptype=")){
            webUrl += "&apptype=mpm";
        }
        String typeCode = SpHelper.getString(AppKeys.appTypeCodeKey);
        if("2".equals(typeCode)){
            webUrl += "&appTypeCode=2";
        }else{
            webUrl += "&appTypeCode=1";
        }
        return webUrl;
    }
    public static String replaceParam(String url, String paramName, String paramValue) {
        if(isEmpty(url) || isEmpty(paramName)){
            return url;
        }
        // Each "name=" run up to the next "&" is rewritten in place. For example, "p?lang=zh&x=1"
        // with lang and zh_CN gives "p?lang=zh_CN&x=1". paramName is part of the regex, and
        // paramValue is part of the replacement string.
        return url.replaceAll("(" + paramName + "=[^&]*)", paramName + "=" + paramValue);
    }
    public static String buildErrorPage(String webUrl){
        Context context = MyApplication.Companion.getContext();
        // 链接以转义后的文本写入页面
        String shownUrl = webUrl == null ? null : TextUtils.htmlEncode(webUrl);
        // The URL goes into the page twice: HTML-escaped in the link box, where a null URL prints
        // "null", and as a quoted JSON string in the script. The quoting keeps it a single
        // JavaScript string literal. The title and the three lines of text come from string
        // resources.
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "  <head>\n" +
                "    <meta http-equiv=\"Content-Language\" content=\"zh-CN\">\n" +
                "    <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n" +
                "    <meta id=\"viewport\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />\n" +
                "    <meta content=\"telephone=no\" name=\"format-detection\" />\n" +
                "    <title>"+context.getResources().getString(R.string.tips_content)+"</title>\n" +
                "    <style>\n" +
                "            html{-ms-text-size-adjust:100%;-webkit-text-size-adjust:100%}body{line-height:1.6;font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}body,h1,h2,h3,h4,p,ul,ol,dl,dd,fieldset,textarea{margin:0}fieldset,legend,textarea,input,button{padding:0}button,input,select,textarea{font-family:inherit;font-size:100%;margin:0;*font-family:\"Helvetica Neue\",Helvetica,Arial,sans-serif}ul,ol{padding-left:0;list-style-type:none}a img,fieldset{border:0}a{text-decoration:none}\n" +
                "\n" +
                "            h1{font-size: 20px;}\n" +
                "            a,a:visited {color: #576b95;}\n" +
                "            .text_color{color:#888888}\n" +
                "            .title_color{color:#000000}\n" +
                "            .desc{color:#b2b2b2;margin-top:5px}\n" +
                "            .warn{color:#b71414}\n" +
                "            .tips{font-size:13px;color:#b2b2b2}\n" +
                "            html{height:100%;}\n" +
                "            body{background-color:#ffffff;font-size:14px;}\n" +
                "            .page_msg{padding:38% 12px 0;text-align:center}\n" +
                "            .icon_area{margin-bottom:19px}\n" +
                "            .text_area{margin-bottom:40px}\n" +
                "            .text_area.title{margin-bottom:12px}\n" +
                "            .opr_area{margin-bottom:25px}\n" +
                "            .extra_area{margin-bottom:20px}\n" +
                "            .extra_area li{display: inline-block;border-left: 1px solid #576b95;line-height: 12px;font-size: 12px;padding: 0 10px;}\n" +
                "            .extra_area li:first-child{border:none;}\n" +
                "            .icon_msg{width:100px;height:100px;vertical-align:middle;display:inline-block}\n" +
                "\n" +
                "            .btn {\n" +
                "              display: inline-block;\n" +
                "              margin-left: auto;\n" +
                "              margin-right: auto;\n" +
                "              padding-left: 60px;\n" +
                "              padding-right: 60px;\n" +
                "              font-size: 18px;\n" +
                "              text-align: center;\n" +
                "              text-decoration: none;\n" +
                "              overflow: visible;\n" +
                "              border-radius: 5px;\n" +
                "              -moz-border-radius: 5px;\n" +
                "              -webkit-border-radius: 5px;\n" +
                "              box-sizing: border-box;\n" +
                "              -moz-box-sizing: border-box;\n" +
                "              -webkit-box-sizing: border-box;\n" +
                "              color: #09bb07;\n" +
                "              line-height: 2.3em;\n" +
                "              -webkit-tap-highlight-color: rgba(255, 255, 255, 0);\n" +
                "            }\n" +
                "            .btn_primary {\n" +
                "              border:1px solid #09bb07;\n" +
                "            }\n" +
                "\n" +
                "            @media screen and (min-height:416px){\n" +
                "                .extra_area{position:fixed;left:0;bottom:0;width:100%}\n" +
                "            }\n" +
                "\n" +
                "            @media screen and (max-height:480px){\n" +
                "                .page_msg{padding-top:75px;}\n" +
                "            }\n" +
                "\n" +
                "            @media screen and (min-width:340px){\n" +
                "                .page_msg{padding-left:15px;padding-right:15px;}\n" +
                "            }\n" +
                "\n" +
                "            @media screen and (min-width:375px){\n" +
                "\n" +
                "            }\n" +
                "\n" +
                "            @media screen and (orientation : landscape){ \n" +
                "                .page_msg{padding-top:100px;}\n" +
                "            }\n" +
                "\n" +
                "            .link{color:#000;font-size:18px;padding:7px 10px;margin:12px 0;border:1px solid #ccc;word-wrap: break-word;word-break: break-all;}\n" +
                "            .minorLink{text-align: center;margin-top:40px;}\n" +
                "\n" +
                "        </style>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "  <div class=\"page_msg\">\n" +
                "      <div class=\"text_area\">\n" +
                "          <p class=\"title\">"+ context.getResources().getString(R.string.one_content) +"</p>\n" +
                "          <div class=\"link\">"+ shownUrl +"</div>\n" +
                "          <p class=\"desc\">"+context.getResources().getString(R.string.two_content)+"</p>\n" +
                "          <p class=\"desc\">"+context.getResources().getString(R.string.three_content)+"</p>\n" +
                "      </div>\n" +
                "  </div>\n" +
                "\t<script>\n" +
                "\t\tvar content = " + JSONObject.quote(webUrl) + ";\n" +
                "        function reportURL(){\n" +
                "\t\t\twindow.location = \"http://jubao.qq.com/cn/jubao?appname=wireless&subapp=weixin&jubaotype=url&uin=0&originuin=&url=\" + encodeURIComponent(encodeURIComponent(content));\n" +
                "        }\n" +
                "\t</script>\n" +
                "\n" +
                "  </body>\n" +
                "</html>";
    }
}

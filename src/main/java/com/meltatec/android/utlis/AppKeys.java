/*
 * Holds the string keys and a few fixed texts shared across the app. Most are names under which
 * values are kept in preferences; for example, CrashHandler reads the entries under userIdKey and
 * orgIdViewKey through SpHelper.getString to fill in its crash report. The fields are public and
 * static but not final, so any code can reassign one, and every later read or write then uses the
 * new name.
 */
package com.meltatec.android.utlis;

//全局String变量
public class AppKeys {
    public static String wapMessageKey = "wap_message";// 消息跳转标记
    public static String messageTitleKey = "messagetitle";// 消息页面标题
    public static String wapMyKey = "wap_my";// 我的跳转标记
    public static String myTitleKey = "mytitle";// 我的页面标题
    /**
     * Works as a pair with saveUrlCacheValueKey: this entry marks whether a route was cached, and
     * the other one holds the route itself.
     */
    public static String saveUrlCacheKey = "save_url_cache";// 是否缓存了跳转路由
    public static String saveUrlCacheValueKey = "save_url_cache_value";// 缓存的跳转路由
    /**
     * CrashHandler.uploadCrashLog sends the value stored under this key as the report's orgId;
     * when the entry is absent it sends an empty string, the default of SpUtils.getString.
     */
    public static String orgIdViewKey = "orgid_view";// 当前app设定展示的组织ID
    public static String qrCodePostfixKey = "qrcode_postfix";// 展码最后一个数字
    public static String downTimeEnvKey = "downTimeEnv";// 当后台切换环境时，判断是否需要
    public static String nowVersionNameKey = "now_version_name";// 当前应用版本名称
    public static String mobileNumberSelectionKey = "MOBILE_NUMBER_SELECTION";
    public static String countryCodeKey = "country__code";// 国别代码
    public static String qrCodeResultKey = "qrCodeResult";// 二维码结果
    public static String qrIoCodeResultKey = "qrIOCodeResult";// 进/出入码结果
    public static String memberIdKey = "memberId";// 人员ID
    public static String unitIdsKey = "unitIds";// 组织ID集合
    public static String unitNamesKey = "unitNames";// 组织名集合
    public static String memberNameKey = "memberName";// 人员名称
    public static String memberNoKey = "memberNo";// 员工号
    public static String orgTypeValueKey = "orgTypeValue";// 组织类型
    public static String organizationNameKey = "organizationName";// 组织名称
    public static String upgradeLaterKey = "upgradeLater";// 应用更新
    public static String upgradeCheckKey = "upgradeCheck";// 应用更新
    public static String appMainTypeKey = "AND_MPM_MAIN";// 应用类型代码
    public static String amapKeyKey = "appGaodeKey";// 高德地图 key
    public static String buglyKeyKey = "appBuglyKey";// 腾讯bug收集
    /**
     * Unlike its neighbours, this holds message text rather than a storage key name.
     */
    public static String retryMessage = "please retry...";
    public static String h5VersionCodeKey = "h5VersionCode";// H5版本号
    public static String webUrlKey = "webUrl";// web跳转地址
    public static String h5IsNeedLoginKey = "h5IsNeedLogin";// 是否H5需要登录: not_login
    // :否、need_login :是
    public static String isAgreeAgreementKey = "is_agree_agreement";// 是否同意协议
    public static String appTypeCodeKey = "appTypeCode";// 页面类型
    public static String startIsFirstKey = "startIsFirst";// 标记是否第一次进入
    public static String readMessageIdKey = "readMessageID";// 已读消息记录文件ID
    public static String isLoginKey = "isLogin";// 是否处于登录状态
    public static String wxOpenIdKey = "wxOpenId";// 微信识别码
    public static String userNameKey = "userName";// 用户名
    public static String wxRefreshTokenKey = "wxRefreshToken";// 微信刷新token
    public static String userPhoneKey = "userphone";
    public static String otherLoginTypeKey = "otherLoginType";// 第三方登录类型
    public static String userMcodeKey = "usermcode";// 组织代码
    public static String loginNameKey = "loginname";// 登录名称
    public static String expiresInKey = "expires_in";// token刷新周期
    public static String expireTimeKey = "expire_time";// 用户失效时间
    public static String userPasswordKey = "userPassword";// 用户密码
    public static String isUserPasswordCheckKey = "isUserPasswordCheck";// 用户密码是否勾选
    public static String firmUserNameKey = "firmUserName";// 企业用户名
    public static String firmUserPasswordKey = "firmUserPassword";// 密码
    public static String firmUserCodeKey = "firmUserCode";// 企业码
    public static String isFirmUserPasswordCheckKey = "isFirmUserPasswordCheck";// 是否勾选
    /**
     * Saved entries are matched by this exact string, not by the field name, so changing the
     * string leaves values saved under the old one unread.
     */
    public static String loginModelKey = "loginMoel";// 登录类型
    public static String accessTokenKey = "access_token";// 用户
    public static String loginTypeKey = "login_type";// 登录类型
    public static String refreshTokenKey = "refresh_token";// 刷新用户Token
    /**
     * CrashHandler.uploadCrashLog reads the value stored under this key and sends it as the
     * report's userId.
     */
    public static String userIdKey = "user_id";// 用户ID
    public static String callbackKey = "callback";
    public static String isTitleVisibleKey = "isTitleVisible";// 企业二级标题显示标记
    // 以下为app端页面跳转路由
    public static String wapHomeKey = "wap_home";// 首页跳转标记
    public static String homeTitleKey = "hometitle";// 首页页面标题
}

package com.meltatec.android.model;

import java.io.Serializable;

public class LoginModel implements Serializable {

    /**
     * lang : zh_CN
     * access_token :
     * expires_in : 306738
     * user_id : 111
     * name :
     * scope : basic
     * login_name :
     * token_type : bearer
     * refresh_token :
     * login_type : WORK_WECHAT
     * user_name :
     * company_code :
     */

    private static final long serialVersionUID = 6214918134400113168L;
    /**
     * Stays "zh_CN" unless it is overwritten. expires_in is an int and defaults to 0.
     */
    public String lang = "zh_CN";
    public String access_token;
    public int expires_in;
    public String user_id;
    public String name;
    public String scope;
    public String login_name;
    public String token_type;
    public String refresh_token;
    public String login_type;
    public String user_name;
    public String company_code;
    public String belong_to;
    public Object face;



}

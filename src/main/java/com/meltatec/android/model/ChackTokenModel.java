package com.meltatec.android.model;

import java.util.List;

/**
 * Token check result; exp is 0 and the other fields are null until set.
 */
public class ChackTokenModel {

    /**
     * scope : ["basic"]
     * login_name : string
     * face : {}
     * exp : 0
     * client_id : string
     * user_id : string
     * name : string
     * login_type : string
     * user_name : string
     * belong_to : string
     */

    public String login_name;
    public Object face;
    public int exp;
    public String client_id;
    public String user_id;
    public String name;
    public String login_type;
    public String user_name;
    public String belong_to;
    public List<String> scope;
}

package com.meltatec.android.model;

/**
 * companycode, face and profile are untyped Objects. The int flags default to 0 and the booleans
 * to false until they are set.
 */
public class IsLoginModel {

    /**
     * companycode : 1
     * face : {}
     * id : 1
     * mobile : 1
     * name :
     * loginname : 1
     * usercenterUrl : 1
     * lang : 1
     * logintype : 1
     * username : 1
     * enabled : true
     * password : 1
     * isRelated : 1
     * isValidated : 1
     * belongto : 1
     * profile : {}
     * credentialsNonExpired : true
     * accountNonLocked : true
     * accountNonExpired : true
     */

    public Object companycode;
    public Object face;
    public String id;
    public String mobile;
    public String name;
    public String loginname;
    public String usercenterUrl;
    public String lang;
    public String logintype;
    public String username;
    public String password;
    public int isRelated;
    public int isValidated;
    public String belongto;
    public Object profile;

    public boolean enabled;
    public boolean credentialsNonExpired;
    public boolean accountNonLocked;
    public boolean accountNonExpired;

}

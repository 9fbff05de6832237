package com.meltatec.android.model;

/**
 * Every field is a String, including style and the ids shown as numbers in the sample.
 */
public class MessagePopModel {

    /**
     * clientId : 123
     * msgText : <p>放入要放入要放入要放入要放入要放入要放入要放入的内容</p>
     * msgType : long
     * orgId : 123
     * picUrl : /aa/aa.png
     * clickUrl : http://
     * title : 标题
     * style : 0
     * payloadDataId : 123
     * id : 123
     */

    public String clientId;
    public String msgText;
    public String msgType;
    public String orgId;
    public String picUrl;
    public String clickUrl;
    public String title;
    public String style;
    public String payloadDataId;
    public String id;
}

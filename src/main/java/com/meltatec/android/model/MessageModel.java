/*
 * Plain field holder for a parsed push payload. With no constructor or methods, keys missing from
 * the JSON stay null, and every value is a string.
 */
package com.meltatec.android.model;

/**
 * The custom payload of a push message (JSON, read with Gson by the push receivers).
 * filterPop "1" marks an in-app pop-up for the organization orgId ("ALLORG" for all); otherwise a
 * tap opens click2url when it is an http(s) link.
 */
public class MessageModel {
    public String filterPop;
    public String orgId;
    public String title;
    public String content;
    public String pushType;
    public String picurl;
    public String popId;
    public String click2url;
}

/*
 * Holds four page-load timings as long fields, each with a getter and setter. toString prints them
 * as one brace-wrapped line, each value labelled with its field name and a Chinese gloss.
 */
package com.meltatec.android.model;

public class WebPerfBean {
    public WebPerfBean() {
    }

    public long prep;//寻址时间

    public long getPrep() {
        return prep;
    }

    public void setPrep(long prep) {
        this.prep = prep;
    }

    public long fp;//白屏时间

    public long getFp() {
        return fp;
    }

    public void setFp(long fp) {
        this.fp = fp;
    }

    public long fcp;//渲染时间

    public long getFcp() {
        return fcp;
    }

    public void setFcp(long fcp) {
        this.fcp = fcp;
    }


    public long du;//总时长

    public long getDu() {
        return du;
    }

    public void setDu(long du) {
        this.du = du;
    }

    /**
     * Example: prep 5, fp 120, fcp 300, du 800 prints each as name(label)=value, comma-separated
     * inside braces.
     */
    @Override
    public String toString() {
        return "{" +
                "prep（寻址时间）=" + prep +//寻址时间
                ",fp（白屏时间）=" + fp +//白屏时间
                ", fcp（渲染时间）=" + fcp +//渲染时间
                ", du（总时长）=" + du +//总时长
                '}';
    }
}

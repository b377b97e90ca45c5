package com.zalnenex.soft.bean;

/**
 * Shared by two replies: the key config fills n, rkey and e, and the Qiniu config fills upurl
 * and uptoken.
 */
public class ServerConfig {

    public String n;
    public String rkey;
    public String e;
    public String upurl;
    public String uptoken;

    public String getN() {
        return n;
    }

    public String getRkey() {
        return rkey;
    }

    public String getE() {
        return e;
    }

    public String getUpurl() {
        return upurl;
    }

    public String getUptoken() {
        return uptoken;
    }
}

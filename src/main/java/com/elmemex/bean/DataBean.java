package com.elmemex.bean;

/** The server's plain reply: msg is "OK" on success, else the reason. */
public class DataBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}

/*
 * Read-only register reply, filled by Gson through TCallback, which maps JSON keys onto fields of
 * the same name; that is why the fields keep the reply's underscored key names and need no
 * setters.
 */
package com.game.sdk.domain;

public class GameUserResult {
    private String msg;
    private String username;
    private String app_username;
    private String app_sign;
    private long app_logintime;
    private String uid;
    private String mobile;

    public String getMsg() {
        return msg;
    }

    public String getUsername() {
        return username;
    }

    public String getApp_username() {
        return app_username;
    }

    public String getApp_sign() {
        return app_sign;
    }

    public long getApp_logintime() {
        return app_logintime;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }
}

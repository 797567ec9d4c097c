/*
 * Mutable record of the current user that UserManager holds; every field is public and stays null
 * until something sets it.
 */
package com.game.sdk.domain;

public class UserInfo {
    public String username;
    public String password;
    public String phone;
    public String identification;//验证码
    public String registerType;//0 手机注册, 1 用户名注册
    public String userType;
    public String uid;
    public String sign;
    public long loginTime;
    public String agent;
    public String device;
    public String imeil;
    public String deviceinfo;
}

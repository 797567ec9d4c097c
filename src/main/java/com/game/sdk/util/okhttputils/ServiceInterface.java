/*
 * Each URL is the SERVER base with a script name appended, so the base must end with a slash. All
 * of them are computed once, when the class loads, so ttw.server must be set before this class is
 * first used.
 */
package com.game.sdk.util.okhttputils;

/**
 * 服务器接口地址。服务器地址可由系统属性 ttw.server 设置（如 http://127.0.0.1:8080/sdk/）
 */
public class ServiceInterface {
    public static final String SERVER = System.getProperty("ttw.server", "http://portal.example/sdk/");
    public static final String postGameUserRegister = SERVER + "register.php";//注册
    public static final String getGameVerificationCode = SERVER + "getcode.php";//获取验证码
    public static final String getGameUserName = SERVER + "getusername.php";//一键注册用户名
}

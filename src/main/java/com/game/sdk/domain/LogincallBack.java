/*
 * Values handed to the game's OnLoginListener: user name, sign and login time.
 */
package com.game.sdk.domain;

public class LogincallBack {
    public String username;
    public String sign;
    public long logintime;
}

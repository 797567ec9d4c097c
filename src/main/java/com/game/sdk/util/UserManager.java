/*
 * Holds the current user's UserInfo in memory, one instance per application context, built lazily
 * by getInstance. Nothing is persisted, so the user is gone when the process ends or when a new
 * instance replaces this one.
 */
package com.game.sdk.util;

import android.content.Context;

import com.game.sdk.domain.UserInfo;

/**
 * 当前登录的用户，保存在内存中，每个应用一份
 */
public class UserManager {
    private static UserManager instance;
    private final Context context;
    private UserInfo userInfo;

    private UserManager(Context context) {
        this.context = context;
    }

    public static synchronized UserManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Same rule as UserLoginInfodao: a different application context creates a new, empty
        // manager, which drops any user set before.
        if (instance == null || instance.context != app) {
            instance = new UserManager(app);
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Stores the reference as given; passing null clears the current user.
        this.userInfo = userInfo;
    }
}

/*
 * Entry point a game calls to open the SDK's login screens. showLogin stores both listeners in
 * static fields and then starts SDKLoginActivity. The activity reads them back through the getters
 * when it builds each register fragment, so showLogin must run first, and the latest call's
 * listeners are the ones used.
 */
package com.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.ui.SDKLoginActivity;

public class TTWSDKManager {
    private static OnLoginListener loginListener;
    private static OnLoginFloatShowListener onLoginFloatShowListener;

    public interface OnLoginFloatShowListener {
        void loginSuccessFloatEvent(boolean show);
    }

    /**
     * 打开登录界面
     */
    public static void showLogin(Context context, OnLoginListener loginListener,
                                 OnLoginFloatShowListener onLoginFloatShowListener) {
        TTWSDKManager.loginListener = loginListener;
        TTWSDKManager.onLoginFloatShowListener = onLoginFloatShowListener;
        Intent intent = new Intent(context, SDKLoginActivity.class);
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static OnLoginListener getLoginListener() {
        return loginListener;
    }

    public static OnLoginFloatShowListener getOnLoginFloatShowListener() {
        return onLoginFloatShowListener;
    }
}

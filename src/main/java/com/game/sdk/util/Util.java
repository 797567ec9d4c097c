/*
 * Reads the device's Android ID from the system's secure settings.
 */
package com.game.sdk.util;

import android.content.Context;
import android.provider.Settings;

public class Util {

    /**
     * 设备号（Android ID）
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

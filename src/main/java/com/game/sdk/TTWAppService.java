/*
 * An Android service that can only be started, never bound, since onBind returns null; it also
 * carries four process-wide static strings.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TTWAppService extends Service {
    public static String gameid;
    public static String appid;
    public static String agentid;
    public static String register;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for the channel adapter that the game's channel SDK ships (outside code, not to be had here).
 * Only what R calls: getResId looks a resource up by name in the running application, 0 where none is.
 */
package com.quicksdk.apiadapter.bazhang7723;

import android.app.Application;

public class ActivityAdapter {

    public static int getResId(String name, String type) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}

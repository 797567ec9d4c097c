/*
 * Shared setup for the login-screen tests. It starts one AccountServer on a free port, points the
 * SDK at it through the ttw.server property, opens the login the way a game would and builds the
 * activity that was started. The listener lambdas store what the SDK reports in login and
 * floatShown. The helpers find views by resource name and run the paused main looper, where every
 * server reply is delivered.
 */
package com.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.game.sdk.domain.LogincallBack;
import com.game.sdk.ui.SDKLoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/** Opens the login as a game does, against the account server stand-in on 127.0.0.1. */
public abstract class LoginTestBase {
    protected static AccountServer server;
    protected SDKLoginActivity activity;
    protected LogincallBack login;
    protected Boolean floatShown;

    @Before
    public void openLogin() throws Exception {
        // The server field is static, so one instance serves every test in the JVM; port 0 lets
        // the system pick a free port.
        if (server == null) {
            server = new AccountServer(0);
            // This must happen before ServiceInterface is first loaded, since its URLs are read
            // only once, at class load.
            System.setProperty("ttw.server", server.url());
        }
        Application app = RuntimeEnvironment.getApplication();
        // An Application context is passed, so showLogin adds FLAG_ACTIVITY_NEW_TASK, as it would
        // for a game calling without an activity.
        TTWSDKManager.showLogin(app, callBack -> login = callBack, show -> floatShown = show);
        // Robolectric records the intent instead of launching it; building from that intent runs
        // the activity through create, start and resume.
        activity = Robolectric.buildActivity(SDKLoginActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(String name) {
        return (V) activity.findViewById(id(name));
    }

    protected String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    protected void type(String name, String text) {
        this.<TextView>view(name).setText(text);
    }

    protected void click(String name) {
        // Idles after the click so that work the click posted to the main looper runs before the
        // next check.
        view(name).performClick();
        idle();
    }

    /** Waits for the server's reply to reach the screen. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s in all. Each round idles the main looper, because
        // replies are posted there and run only when it is idled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    protected void awaitToast(String text) throws InterruptedException {
        // text.equals is false while no toast exists, so the wait simply goes on.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Drives the phone registration screen against the local AccountServer. The cases are a full
 * registration through the SMS code, the input checks, leaving while a request is in flight, and a
 * server that cannot be reached.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest extends LoginTestBase {

    @Test
    public void phoneRegistrationLogsTheGameIn() throws Exception {
        String phone = "13800000001";
        // A saved row with an old password for the same number. Finding a single row with the new
        // password afterwards shows that the entry was replaced, not added.
        UserLoginInfodao.getInstance(activity).saveUserLoginInfo(phone, "old", "1");
        type("register_phonenumber_et", phone);
        click("getIdentificationTxt");
        awaitToast("验证码已发送");
        // Once the code is sent, the button shows a countdown. The pattern accepts 100 to 119
        // seconds, such as "119秒", and the button stays unclickable meanwhile.
        await(() -> text("getIdentificationTxt").matches("1[01]\\d秒"));
        assertFalse(view("getIdentificationTxt").isClickable());

        // codeFor returns the code the server generated for this number, in place of reading the
        // SMS.
        type("register_identification_et", server.codeFor(phone));
        type("phoneRegister_pwd_et", "secret");
        click("registerBtn");
        // A successful phone registration finishes the activity, so this waits until the reply has
        // been handled.
        await(() -> activity.isFinishing());

        assertEquals(phone, login.username);
        UserInfo user = UserManager.getInstance(activity).getUserInfo();
        assertEquals(phone, user.phone);
        assertEquals(login.sign, user.sign);
        assertEquals(login.logintime, user.loginTime);
        // uid comes from the server's counter, so only a positive number is checked.
        assertTrue(Integer.parseInt(user.uid) > 0);
        assertEquals(Boolean.TRUE, floatShown);
        // Registration starts TTWAppService with a login_success extra.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(TTWAppService.class.getName(), service.getComponent().getClassName());
        assertEquals("login_success", service.getStringExtra("login_success"));
        SQLiteDatabase db = UserLoginInfodao.getInstance(activity).getReadableDatabase();
        try (Cursor saved = db.rawQuery("select password from userlogininfo where username=?", new String[]{phone})) {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            assertEquals("secret", saved.getString(0));
        }

        // Moving the main looper's clock on by two minutes runs out the countdown, which restores
        // the button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("获取验证码", text("getIdentificationTxt"));
    }

    @Test
    public void phoneMistakesAreShown() throws Exception {
        String phone = "13800000002";
        // The checks run in order (phone, password, code), and each shows a toast before any
        // request is sent, so no waiting is needed.
        click("registerBtn");
        assertEquals("请输入注册手机号", ShadowToast.getTextOfLatestToast());
        type("register_phonenumber_et", phone);
        click("registerBtn");
        assertEquals("请输入注册密码", ShadowToast.getTextOfLatestToast());
        type("phoneRegister_pwd_et", "secret");
        click("registerBtn");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // Ten digits fail the local length check, so no request is sent, no countdown starts and
        // the button stays clickable.
        type("register_phonenumber_et", "1380000000");
        click("getIdentificationTxt");
        assertEquals("输入的手机号位数不对", ShadowToast.getTextOfLatestToast());
        assertTrue(view("getIdentificationTxt").isClickable());

        type("register_phonenumber_et", phone);
        // A wrong code does reach the server, and its refusal message is shown as it comes back;
        // nothing is saved and the screen stays open.
        type("register_identification_et", "000000");
        click("registerBtn");
        awaitToast("验证码错误");
        assertFalse(activity.isFinishing());
        assertFalse(UserLoginInfodao.getInstance(activity).findUserLoginInfoByName(phone));
    }

    @Test
    public void leavingBeforeTheServerRepliesIsQuiet() throws Exception {
        String phone = "13800000004";
        type("register_phonenumber_et", phone);
        click("getIdentificationTxt");
        awaitToast("验证码已发送");
        type("register_identification_et", server.codeFor(phone));
        type("phoneRegister_pwd_et", "secret");
        // Clicked without idling, so the request is still in flight when the progress dialog is
        // cancelled and the screen is left for login.
        view("registerBtn").performClick();
        ShadowDialog.getLatestDialog().cancel();
        view("backBtn").performClick();
        activity.getFragmentManager().executePendingTransactions();
        // The server removes a number's code once it registers that number, so this waits until
        // the registration has happened on the server.
        await(() -> server.codeFor(phone) == null);
        // Gives the reply time to arrive and be delivered; it must neither call the login listener
        // nor move away from the login page.
        Thread.sleep(500);
        idle();
        assertEquals("登录", text("titleTxt"));
        assertEquals(null, login);
    }

    @Test
    public void unreachableServerIsToldAndCodeCanBeAskedAgain() throws Exception {
        // The port is kept so that the restarted server listens where ttw.server already points.
        int port = URI.create(server.url()).getPort();
        server.stop();
        try {
            type("register_phonenumber_et", "13800000003");
            click("getIdentificationTxt");
            // The toast shows the network failure's message, which names the server's address.
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("127.0.0.1"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("获取验证码", text("getIdentificationTxt"));
            assertTrue(view("getIdentificationTxt").isClickable());
        } finally {
            // Restarted in finally so that later tests in this JVM, which share the static server,
            // can still reach it.
            server = new AccountServer(port);
        }
    }
}

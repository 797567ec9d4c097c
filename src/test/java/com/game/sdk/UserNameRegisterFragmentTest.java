/*
 * Drives the user-name registration screen: plain registration, one-click registration with a
 * generated name, the input checks, and a name that is already taken. Each test first switches
 * over from phone registration through tv_usernameRegister.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.util.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserNameRegisterFragmentTest extends LoginTestBase {

    /**
     * Fills both fields, then clicks and idles; a reply to a request that was sent still has to be
     * awaited.
     */
    private void register(String name, String password) {
        type("registerUsernameEt", name);
        type("usernameRegister_pwd", password);
        click("registerBtn");
    }

    @Test
    public void userNameRegistrationEndsOnPhoneBinding() throws Exception {
        click("tv_usernameRegister");
        register("player_one", "secret");
        // The login listener being called is the sign that the server's reply was handled.
        await(() -> login != null);

        assertEquals("player_one", login.username);
        assertEquals(Boolean.TRUE, floatShown);
        // A user-name account has no phone; the server returns an empty mobile for it.
        assertEquals("", UserManager.getInstance(activity).getUserInfo().phone);
        assertTrue(UserLoginInfodao.getInstance(activity).findUserLoginInfoByName("player_one"));
        // Unlike phone registration, the screen moves on to phone binding and the activity stays
        // open.
        assertEquals("绑定手机", text("titleTxt"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneClickRegistrationFillsAGeneratedName() throws Exception {
        click("tv_usernameRegister");
        // One-click mode changes the title and fills the name from the server; the name field
        // cannot take focus while the generated name is in use.
        click("tv_username_quick_register");
        assertEquals("一键注册", text("tv_register_title"));
        await(() -> !text("registerUsernameEt").isEmpty());
        assertFalse(view("registerUsernameEt").isFocusable());

        // Back first leaves one-click mode, restoring the title, the one-click link and a
        // focusable name field; a second Back returns to phone registration.
        click("backBtn");
        assertEquals("用户名注册", text("tv_register_title"));
        assertEquals(View.VISIBLE, view("tv_username_quick_register").getVisibility());
        assertTrue(view("registerUsernameEt").isFocusable());
        click("backBtn");
        assertNull(view("tv_register_title"));
        assertEquals("获取验证码", text("getIdentificationTxt"));

        click("tv_usernameRegister");
        click("tv_username_quick_register");
        await(() -> !text("registerUsernameEt").isEmpty());
        String generated = text("registerUsernameEt");
        type("usernameRegister_pwd", "secret");
        click("registerBtn");
        await(() -> login != null);
        // The generated name is the one that gets registered.
        assertEquals(generated, login.username);
    }

    @Test
    public void userNameMistakesAreShown() throws Exception {
        click("tv_usernameRegister");
        register("", "secret");
        assertEquals("请输入注册用户名", ShadowToast.getTextOfLatestToast());
        // The name is checked before the password, and each shows a toast before any request is
        // sent.
        register("player_two", "");
        assertEquals("请输入注册密码", ShadowToast.getTextOfLatestToast());

        register("player_two", "secret");
        await(() -> login != null);
        // Cleared so that any listener call from the second attempt would show.
        login = null;
        // Reopened because the first registration moved the screen on to phone binding.
        activity.goUsernameRegister();
        idle();
        register("player_two", "other");
        // Registering the same name a second time is refused by the server with 用户名已存在.
        awaitToast("用户名已存在");
        assertNull(login);
    }
}

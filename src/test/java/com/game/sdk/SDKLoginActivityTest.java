/*
 * Checks navigation between the SDK screens, the agreement page, the password visibility toggles,
 * and that R ids agree with lookups by name.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.TextView;

import com.cymerix.guandu.bazhang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKLoginActivityTest extends LoginTestBase {
    /**
     * Expected under the default server base, not under the local server's url set through
     * ttw.server.
     */
    private static final String AGREEMENT = "http://portal.example/sdk/xieyi.php";

    private void assertAgreementOpens() {
        // The agreement opens as a web page titled 用户协议 and loads into wv_content.
        click("agreementTxt");
        assertEquals("用户协议", text("titleTxt"));
        assertEquals(AGREEMENT, shadowOf(this.<WebView>view("wv_content")).getLastLoadedUrl());
    }

    @Test
    public void movesBetweenScreens() {
        assertEquals("获取验证码", text("getIdentificationTxt"));
        // From user-name registration, the first Back returns to phone registration, which has no
        // tv_register_title; the second Back goes to the login page.
        click("tv_usernameRegister");
        assertEquals("用户名注册", text("tv_register_title"));
        click("backBtn");
        assertNull(view("tv_register_title"));
        click("backBtn");
        assertEquals("登录", text("titleTxt"));

        // goRegister commits asynchronously, so the looper is idled before the next click.
        activity.goRegister();
        idle();
        assertAgreementOpens();
        activity.goUsernameRegister();
        idle();
        assertAgreementOpens();
    }

    private void assertShowsPassword(String box, String field) {
        TextView password = view(field);
        // Each click toggles the field between shown and hidden text.
        click(box);
        assertEquals(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        click(box);
        assertEquals(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }

    @Test
    public void showsAndHidesThePassword() {
        assertShowsPassword("phoneRegister_pwd_view", "phoneRegister_pwd_et");
        click("tv_usernameRegister");
        assertShowsPassword("usernameRegister_view", "usernameRegister_pwd");
    }

    @Test
    public void resolvesRByName() {
        // R's ids must equal the ids found by name at run time, and a view's id must match its R
        // field.
        assertEquals(activity.getResources().getIdentifier("login_register_view_layout", "layout",
                activity.getPackageName()), R.layout.login_register_view_layout);
        assertNotEquals(0, R.id.registerBtn);
        assertEquals(R.id.registerBtn, view("registerBtn").getId());
        assertEquals("获取验证码", activity.getString(R.string.get_identification));
        assertEquals(0, R.anim.rotate);
    }
}

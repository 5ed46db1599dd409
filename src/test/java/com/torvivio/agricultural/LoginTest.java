/*
 * Robolectric tests of login, registration and the home's avatar, run against the shared test
 * server sServer. startHome launches the home before each test; openLogin taps the avatar and
 * builds LoginActivity from the intent it starts, and register opens RegisterActivity from that
 * login screen and submits a fixed name with the given phone and passwords. Results are read from
 * toasts, from whether a screen finishes, and from the values the application stores under
 * userName, face and umLogin.
 */
package com.torvivio.agricultural;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.torvivio.agricultural.activity.LoginActivity;
import com.torvivio.agricultural.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration and the logged-in avatar of the home. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
    private ActivityController<? extends Activity> mHomeController;
    private Activity mHome;

    @Before
    public void startHome() throws Exception {
        mHomeController = launchHome();
        mHome = mHomeController.get();
    }

    private LoginActivity openLogin() {
        mHome.findViewById(R.id.homepage_userlogin).performClick();
        Intent next = shadowOf(mHome).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Fills both fields and taps login without waiting; callers wait for the toast or the finish
     * they expect.
     */
    private void login(LoginActivity login, String account, String password) {
        ((TextView) login.findViewById(R.id.activity_login_username)).setText(account);
        ((TextView) login.findViewById(R.id.activity_login_userpwd)).setText(password);
        login.findViewById(R.id.activity_login_startlogin).performClick();
    }

    private RegisterActivity register(LoginActivity login, String phone, String password, String again) {
        login.findViewById(R.id.activity_login_register).performClick();
        // Takes the login screen's next started intent, so each call builds a fresh
        // RegisterActivity.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) register.findViewById(R.id.activity_register_name)).setText("新农人");
        ((TextView) register.findViewById(R.id.activity_register_phonenumber)).setText(phone);
        ((TextView) register.findViewById(R.id.activity_register_password)).setText(password);
        ((TextView) register.findViewById(R.id.activity_register_passwordex)).setText(again);
        register.findViewById(R.id.activity_register_button).performClick();
        return register;
    }

    @Test
    public void loginChecksFieldsKeepsWrongPasswordAndStoresUser() {
        LoginActivity login = openLogin();
        // A blank account is refused at once, with no wait for an answer.
        login(login, " ", "123456");
        assertEquals("您输入的账号格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
        // A password with spaces around it is refused in the same way.
        login(login, "13800000000", " 12345 ");
        assertEquals("您输入的密码格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());

        // A wrong password is refused by the server: the screen stays open and no user name is
        // stored.
        login(login, "13800000000", "654321");
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AgriculturalApplication.getApplication().getValue("userName"));

        // A good login closes the screen and stores the user's name and the full URL of their face
        // picture.
        login(login, "13800000000", "123456");
        idleUntil(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("农友小王", AgriculturalApplication.getApplication().getValue("userName"));
        assertEquals(sServer.getBaseAddress() + "/uploads/face-wang.png", AgriculturalApplication.getApplication().getValue("face"));

        // No QQ, Weibo or WeChat client exists under Robolectric, so each third-party login fails
        // with a toast naming the missing client.
        int[] platforms = {R.id.activity_login_qq, R.id.activity_login_weibo, R.id.activity_login_weichat};
        String[] answers = {"未安装QQ客户端", "未安装新浪微博客户端", "未安装微信客户端"};
        for (int i = 0; i < platforms.length; i++) {
            login.findViewById(platforms[i]).performClick();
            assertEquals("失败：" + answers[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void registerChecksPasswordsRefusesKnownPhoneAndNewAccountLogsIn() {
        LoginActivity login = openLogin();
        // Different passwords are refused before anything is sent: no request carries the phone
        // number.
        RegisterActivity register = register(login, "13900000001", "abcdef", "abcdeg");
        assertEquals("您两次输入的密码不相同，请您检查后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(sServer.getRequests().stream().noneMatch(r -> r.contains("13900000001")));

        register = register(login, "13900000001", "abcdef", "abcdef");
        idleUntil(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // A third registration with the same phone is refused by the server and its screen stays
        // open.
        RegisterActivity again = register(login, "13900000001", "abcdef", "abcdef");
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // The new account logs in and stores the name given at registration.
        login(login, "13900000001", "abcdef");
        idleUntil(login::isFinishing);
        assertEquals("新农人", AgriculturalApplication.getApplication().getValue("userName"));
    }

    @Test
    public void loggedInAvatarShowsPictureAndAsksToLogOut() {
        // umLogin with an iconurl stands for a third-party login, whose picture the avatar shows.
        Map<String, String> umLogin = new HashMap<>();
        umLogin.put("iconurl", sServer.getBaseAddress() + "/uploads/qq-face.png");
        AgriculturalApplication.getApplication().putValue("userName", "农友小王");
        AgriculturalApplication.getApplication().putValue("umLogin", umLogin);
        // Pausing and resuming makes the home read the stored login again and load the picture.
        mHomeController.pause().resume();
        ImageView avatar = mHome.findViewById(R.id.homepage_userlogin);
        awaitRequest("/uploads/qq-face.png");
        idleUntil(() -> avatar.getDrawable() instanceof GlideDrawable);

        avatar.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's dismiss run before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("农友小王", AgriculturalApplication.getApplication().getValue("userName"));

        avatar.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AgriculturalApplication.getApplication().getValue("userName"));
        assertNull(AgriculturalApplication.getApplication().getValue("umLogin"));
        assertFalse(avatar.getDrawable() instanceof GlideDrawable);
        assertEquals(LoginActivity.class.getName(), shadowOf(mHome).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}

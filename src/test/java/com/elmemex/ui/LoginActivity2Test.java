/*
 * Drives the login screen end to end against the account server that ServerTestBase starts:
 * registering with the code the server records as sent, resetting a password, and the checks the
 * login form makes before and after contacting the server. Each test opens a fresh LoginActivity2.
 * The register and find-password pages replace the login page in fl_login_content, which onLogin()
 * inspects. Outcomes are read from toasts, from the activity finishing, and from the login state
 * kept in PreferenceStore.
 */
package com.elmemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elmemex.bean.UserBean;
import com.elmemex.measure.R;
import com.elmemex.ui.activity.LoginActivity2;
import com.elmemex.ui.activity.WebViewActivity;
import com.elmemex.ui.fragment.LoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import prefs.PreferenceStore;
import utils.JsonUtils;

@RunWith(RobolectricTestRunner.class)
// the WeChat SDK jar has Java 7 classes without stack map frames: instrumenting recomputes them
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class LoginActivity2Test extends ServerTestBase {
    private LoginActivity2 screen;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(LoginActivity2.class).setup().get();
    }

    /**
     * Used as an await condition: it becomes true once the container holds the login page again
     * after a password reset.
     */
    private boolean onLogin() {
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_login_content) instanceof LoginFragment;
    }

    @Test
    public void registerThenRememberedLoginClosesTheScreen() {
        click(screen, R.id.tv_go_register);
        type(screen, R.id.et_mobile, "13800000001");
        click(screen, R.id.tv_send_code);
        awaitToast("获取验证码成功");
        TextView sendCode = screen.findViewById(R.id.tv_send_code);
        // After a code request the button is disabled and shows a countdown whose text ends in the
        // seconds suffix.
        assertFalse(sendCode.isClickable());
        assertTrue(sendCode.getText().toString().endsWith("s"));

        // Picks a code that is certain to differ from the one sent. If the server sent 000000 it
        // types 111111, otherwise 000000, so the wrong-code toast always follows.
        type(screen, R.id.et_code, "000000".equals(server.sentCode("13800000001")) ? "111111" : "000000");
        type(screen, R.id.et_pwd, "secret1");
        tick(screen, R.id.cbRegister);
        click(screen, R.id.tv_register);
        awaitToast("验证码错误");
        // Advancing 31 seconds of main-looper time lets the countdown finish and the button return
        // to its retry label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新获取", sendCode.getText().toString());

        // This time the code the server actually recorded is typed, so registration succeeds.
        type(screen, R.id.et_code, server.sentCode("13800000001"));
        click(screen, R.id.tv_register);
        awaitToast("注册成功");
        // back on login, the remembered mobile and password log in and close the screen
        await(screen::isFinishing);
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertTrue(prefs.getBoolean("islogin"));
        assertEquals("13800000001", prefs.getString("username"));
        // The stored user bean must parse as UserBean and carry a positive id.
        assertTrue(JsonUtils.fromJson(prefs.getString("userbean"), UserBean.class).getData().getId() > 0);
    }

    @Test
    public void findPasswordThenLoginWithTheNewOne() {
        // The account is first created through the API with the old password, so the reset page
        // acts on an existing user.
        registerAndLogin("13800000002", "oldpass");
        click(screen, R.id.tv_go_find_pwd);
        type(screen, R.id.etUserPhone, "13800000002");
        click(screen, R.id.tvGetCode);
        awaitToast("获取验证码成功");
        type(screen, R.id.etVerifyCode, server.sentCode("13800000002"));
        type(screen, R.id.etUserPwd, "newpass");
        click(screen, R.id.tvSubmit);
        awaitToast("修改成功");
        // After the reset the screen returns to the login page with the mobile number already
        // filled in.
        await(this::onLogin);
        assertEquals("13800000002", ((TextView) screen.findViewById(R.id.etUserName)).getText().toString());

        // The old password is now refused, which shows the reset changed the password on the
        // server.
        type(screen, R.id.etUserPwd, "oldpass");
        tick(screen, R.id.checkboxLogin);
        click(screen, R.id.tvLogin);
        awaitToast("密码错误");
        type(screen, R.id.etUserPwd, "newpass");
        click(screen, R.id.tvLogin);
        await(screen::isFinishing);
        assertTrue(PreferenceStore.getInstance().getBoolean("islogin"));
    }

    @Test
    public void loginRulesAndThirdPartySignIn() {
        // Even with well-formed input, leaving the agreement box unticked yields the agreement
        // toast first.
        type(screen, R.id.etUserName, "13800000003");
        type(screen, R.id.etUserPwd, "abc123");
        click(screen, R.id.tvLogin);
        awaitToast("请先勾选下方按钮");
        tick(screen, R.id.checkboxLogin);
        // Five digits fail the format check, which gives its own toast.
        type(screen, R.id.etUserName, "12345");
        click(screen, R.id.tvLogin);
        awaitToast("账号或密码格式错误");
        type(screen, R.id.etUserName, "13800000003");
        click(screen, R.id.tvLogin);
        // A well-formed but unregistered number gets the user-not-found reply, and the screen
        // stays open with islogin still false.
        awaitToast("用户不存在");
        assertFalse(screen.isFinishing());
        assertFalse(PreferenceStore.getInstance().getBoolean("islogin"));

        // Both third-party sign-in buttons only show a toast in this test environment.
        click(screen, R.id.ivLoginByQq);
        awaitToast("QQ登录暂不可用");
        click(screen, R.id.ivLoginByWx);
        awaitToast("您的设备未安装微信客户端");

        click(screen, R.id.tvLicence);
        // getNextStartedActivity pops the most recent intent the activity started.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // -1 is returned only if the extra is absent; the licence link must pass type 1.
        assertEquals(1, page.getIntExtra("type_key", -1));
    }
}

/*
 * Tests SettingFragment hosted in a plain FragmentActivity against the account server. It covers
 * the header and rows when logged out, when logged in by mobile, and when logged in by a third
 * party with VIP data, and it confirms logout and account deletion through dialogs. Tests write
 * the login state to PreferenceStore before calling open(), and the third-party test calls open()
 * again after changing it so the new header is shown. logIn registers through the server and
 * stores the same three values a login keeps.
 */
package com.elmemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.elmemex.measure.R;
import com.elmemex.ui.activity.FeedBackActivity;
import com.elmemex.ui.activity.LoginActivity2;
import com.elmemex.ui.activity.PayActivity;
import com.elmemex.ui.activity.WebViewActivity;
import com.elmemex.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends ServerTestBase {
    private FragmentActivity host;
    private SettingFragment fragment;

    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SettingFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    /**
     * Reads the current text of a TextView in the host by id.
     */
    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, pops the next started intent, and checks its target class. The intent is returned so
     * callers can check extras; if nothing was started, reading its component throws.
     */
    private Intent clickOpens(int id, Class<?> screen) {
        click(host, id);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The dialog is a child fragment of SettingFragment that may appear after the click returns,
     * so the test waits for the tag before clicking the button in its view.
     */
    private void confirm(String tag, int button) {
        await(() -> fragment.getChildFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).requireView().findViewById(button).performClick();
    }

    private String logIn(String mobile) {
        String bean = registerAndLogin(mobile, "abc123");
        // The reply from login is stored as the user bean, as the app keeps it.
        PreferenceStore.getInstance().putBoolean("islogin", true).putString("username", mobile).putString("userbean", bean);
        return bean;
    }

    @Test
    public void loggedOutHeaderAndRows() {
        open();
        assertEquals("立即登录", text(R.id.tv_login));
        assertEquals("登录后享受更多服务", text(R.id.tv_login_hint));
        // Logged out, both logout and delete account answer with a not-logged-in toast and show no
        // dialog.
        click(host, R.id.rl_logout);
        awaitToast("未登录");
        click(host, R.id.cl_check_update);
        awaitToast("当前为最新版本");
        click(host, R.id.rl_delete_account);
        awaitToast("未登录");
        clickOpens(R.id.tv_login, LoginActivity2.class);
        // The user agreement passes type 0 and the privacy policy type 1 to the same
        // WebViewActivity.
        assertEquals(0, clickOpens(R.id.cl_user_agreement, WebViewActivity.class).getIntExtra("type_key", -1));
        assertEquals(1, clickOpens(R.id.cl_privacy_policy, WebViewActivity.class).getIntExtra("type_key", -1));
        clickOpens(R.id.cl_about_us, AboutUsActivity.class);
        clickOpens(R.id.cl_feedback, FeedBackActivity.class);
    }

    @Test
    public void logoutClearsTheLogin() {
        logIn("13800000004");
        open();
        assertEquals("13800000004", text(R.id.tv_login));
        assertEquals("开通VIP享受更多服务", text(R.id.tv_login_hint));
        // For a logged-in non-VIP user the VIP icon leads to PayActivity.
        clickOpens(R.id.iv_vip, PayActivity.class);

        click(host, R.id.rl_logout);
        confirm("退出登录", R.id.exitConfirm);
        awaitToast("退出成功");
        assertFalse(PreferenceStore.getInstance().getBoolean("islogin"));
        // After logout the stored user bean is the empty string and the header returns to the
        // login prompt.
        assertEquals("", PreferenceStore.getInstance().getString("userbean"));
        assertEquals("立即登录", text(R.id.tv_login));
    }

    @Test
    public void deleteAccountUnregistersOnTheServer() {
        String bean = logIn("13800000005");
        open();
        click(host, R.id.rl_delete_account);
        confirm("注销", R.id.deleteConfirm);
        awaitToast("注销成功");
        assertFalse(PreferenceStore.getInstance().getBoolean("islogin"));
        assertEquals("立即登录", text(R.id.tv_login));
        // Any password works here, since the reply only has to report that the user no longer
        // exists.
        assertTrue(call("passport.loginMobile", "mobile", "13800000005", "password", "x").contains("用户不存在"));

        // the server refuses to remove an account it no longer has: the wait ends with the failure
        PreferenceStore.getInstance().putBoolean("islogin", true).putString("userbean", bean);
        // The stale bean is restored so the fragment tries to delete the already removed account.
        click(host, R.id.rl_delete_account);
        confirm("注销", R.id.deleteConfirm);
        awaitToast("注销失败");
        // loadingDialog is read by reflection to check that the failure path also hides the
        // loading dialog.
        assertFalse(((Dialog) ReflectionHelpers.getField(fragment, "loadingDialog")).isShowing());
    }

    @Test
    public void headerForThirdPartyAndVipLogins() {
        // Third-party login with this bean's vip and viptime values gives the permanent-membership
        // hint and hides the VIP icon.
        PreferenceStore.getInstance().putBoolean("islogin", true).putBoolean("isloginbythird", true)
                .putString("userbean", "{\"msg\":\"OK\",\"data\":{\"id\":7,\"vip\":13,\"viptime\":\"2099-01-01 00:00:00\"}}");
        open();
        // With no othername stored, the header shows the user prefix followed by the bean's id, 7.
        assertEquals("用户7", text(R.id.tv_login));
        assertEquals("会员到期时间: 永久", text(R.id.tv_login_hint));
        assertEquals(View.GONE, host.findViewById(R.id.iv_vip).getVisibility());

        // Once othername is set it replaces the id label, and the hint shows only the date part of
        // viptime.
        PreferenceStore.getInstance().putString("othername", "小明")
                .putString("userbean", "{\"msg\":\"OK\",\"data\":{\"id\":7,\"vip\":1,\"viptime\":\"2099-05-01 10:00:00\"}}");
        open();
        assertEquals("小明", text(R.id.tv_login));
        assertEquals("会员到期时间: 2099-05-01", text(R.id.tv_login_hint));
    }
}

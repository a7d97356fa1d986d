/*
 * Swaps one of three fragments into fl_login_content and sets the title bar to match; the login
 * fragment shows first. Register and find-password each get a new fragment whose success callback
 * goes back to a new login fragment.
 */
package com.elmemex.ui.activity;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.measure.R;
import com.elmemex.ui.fragment.FindPwdFragment;
import com.elmemex.ui.fragment.LoginFragment;
import com.elmemex.ui.fragment.RegisterFragment;

import kotlin.Unit;

/** The account screen: login, register and find password, one at a time; a successful login closes it. */
public class LoginActivity2 extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login2;
    }

    @Override
    protected boolean useActionBarLayout() {
        return true;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_go_login).setOnClickListener(v -> showLogin());
        findViewById(R.id.tv_go_register).setOnClickListener(v -> {
            RegisterFragment fragment = new RegisterFragment();
            // The Kotlin callback returns Unit, so this Java lambda must return Unit.INSTANCE.
            fragment.setOnRegisterSuccess(() -> {
                showLogin();
                return Unit.INSTANCE;
            });
            show(fragment, "注册");
        });
        findViewById(R.id.tv_go_find_pwd).setOnClickListener(v -> {
            FindPwdFragment fragment = new FindPwdFragment();
            fragment.setSuccessCallback(() -> {
                showLogin();
                return Unit.INSTANCE;
            });
            show(fragment, "找回密码");
        });
        showLogin();
    }

    private void showLogin() {
        show(new LoginFragment(), "登录");
    }

    private void show(Fragment fragment, String title) {
        setActionBarTitle(title);
        // replace drops the current fragment, and nothing is added to the back stack, so Back does
        // not return to an earlier form.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_login_content, fragment).commit();
    }
}

package auth;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elmemex.base.baseclass.BaseFragment;

import util.ToastUtils;

/** The app's listener for the result of a third-party sign-in (com.tencent.tauth.Tencent). */
public class AuthCallback {
    private final Activity activity;

    public AuthCallback(Activity activity) {
        this.activity = activity;
    }

    /** Sign-in failed: says why and drops the waiting dialog of the screen. */
    public void onError(String message) {
        AuthState.thirdPartyLogin = false;
        ToastUtils.getInstance(activity).show(message);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).dismissLoading();
                }
            }
        }
    }
}

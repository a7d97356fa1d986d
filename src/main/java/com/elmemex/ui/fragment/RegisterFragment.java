/*
 * Drives a phone-number registration screen in three network steps. Sending a code starts a
 * 30-second countdown and asks the server for an SMS code. Tapping register, allowed only with the
 * agreement box ticked, first has the server check the entered code, and only a checked code leads
 * to the registration request itself. Each step validates its inputs locally, shows the inherited
 * loading dialog and posts a key-sorted parameter map through ApiClient; each callback then moves
 * to the UI thread through the host activity to toast, dismiss the dialog and continue. Views are
 * looked up through a per-fragment cache that is emptied when the view is destroyed, and a
 * caller-supplied hook runs after a successful registration.
 */
package com.elmemex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmemex.ui.activity.WebViewActivity;
import com.elmemex.base.baseclass.BaseFragment;
import com.elmemex.bean.DataBean;
import com.elmemex.measure.R;
import com.elmemex.widget.SmoothCheckBox;

import kotlin.Unit;

import network.ApiClient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import app.BaseApplication;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;

import utils.AppMetaUtils;
import utils.JsonUtils;
import util.LogUtils;
import prefs.PreferenceStore;
import util.ToastUtils;
import utils.Validator;

import dialog.LoadingDialog;

/**
 * 注册
 */

public final class RegisterFragment extends BaseFragment {
    /**
     * Drives the send-code button during a countdown: while running, the button cannot be clicked
     * and shows the whole seconds left; on finish it becomes clickable again with a retry label.
     */
    public final class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // findCachedView returns null once the fragment's view is gone, so a timer that
            // outlives the view does nothing instead of crashing.
            if (findCachedView(R.id.tv_send_code) != null) {
                ((TextView) findCachedView(R.id.tv_send_code)).setText("重新获取");
                ((TextView) findCachedView(R.id.tv_send_code)).setClickable(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates. With the 990 ms interval set in onSendCodeClick, ticks
            // at about 30000, 29010 and 28020 ms left show 30s, 29s and 28s. The null check serves
            // the same purpose as in onFinish.
            if (findCachedView(R.id.tv_send_code) != null) {
                ((TextView) findCachedView(R.id.tv_send_code)).setClickable(false);
                ((TextView) findCachedView(R.id.tv_send_code)).setText(millisUntilFinished / 1000 + "s");
            }
        }
    }

    private static final void onSendCodeClick(RegisterFragment fragment, View view) {
        if (Validator.isMobile(((EditText) fragment.findCachedView(R.id.et_mobile)).getText().toString())) {
            // The timer starts before the request is sent, so the button stays locked for 30
            // seconds even if the request fails; requestVerificationCode checks the number again
            // itself.
            fragment.new SendCodeTimer(30 * 1000, 990).start();
            fragment.requestVerificationCode();
        } else {
            ToastUtils.getInstance(fragment.getContext()).show("手机号格式有误");
        }
    }

    private static final void onRegisterClick(RegisterFragment fragment, View view) {
        // Registration is blocked until the agreement checkbox is ticked; otherwise only a toast
        // is shown.
        if (((SmoothCheckBox) fragment.findCachedView(R.id.cbRegister)).isChecked()) {
            fragment.verifyCodeAndRegister();
            return;
        }
        ToastUtils.getInstance(fragment.requireContext()).show("请先勾选下方按钮");
    }

    private static final void onUserAgreementClick(RegisterFragment fragment, View view) {
        Intent intent = new Intent(fragment.requireContext(), WebViewActivity.class);
        // Both agreement links open the same web activity; type_key 0 here and 1 in
        // onPrivacyPolicyClick tell that activity which link was tapped.
        intent.putExtra("type_key", 0);
        fragment.startActivity(intent);
    }

    private static final void onPrivacyPolicyClick(RegisterFragment fragment, View view) {
        Intent intent = new Intent(fragment.requireContext(), WebViewActivity.class);
        intent.putExtra("type_key", 1);
        fragment.startActivity(intent);
    }

    /**
     * Optional hook that onRegisterOk runs on the UI thread after a successful registration; when
     * it is null, nothing extra happens.
     */
    private Function0<Unit> onRegisterSuccess;
    /**
     * Maps view ids to views found in the current layout. findCachedView fills it lazily and
     * onDestroyView empties it.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    /**
     * Reached only through onCodeVerified, after the server has accepted the code. Checks phone
     * and password again because they may have been edited while the check ran, then sends mobile,
     * code, package name, password and the CHANNEL manifest value as platform.
     */
    private final void submitRegistration() {
        if (!Validator.isMobile(((EditText) findCachedView(R.id.et_mobile)).getText().toString()) || !Validator.isPassword(((EditText) findCachedView(R.id.et_pwd)).getText().toString())) {
            ToastUtils.getInstance(getContext()).show("手机号或密码格式错误");
            return;
        }
        // A TreeMap keeps keys sorted, so any iteration over these params yields code, mobile,
        // package, password, platform in that order.
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", ((EditText) findCachedView(R.id.et_mobile)).getText().toString());
        params.put("code", ((EditText) findCachedView(R.id.et_code)).getText().toString());
        String packageName = BaseApplication.application.getPackageName();
        params.put("package", packageName);
        params.put("password", ((EditText) findCachedView(R.id.et_pwd)).getText().toString());
        String appMetaData = AppMetaUtils.getAppMetaData(BaseApplication.application, "CHANNEL");
        params.put("platform", appMetaData);
        this.loadingDialog.setMessage("注册账号中...");
        this.loadingDialog.show();
        ApiClient.post(params, "passport.registerByMobile", new ApiClient.ApiCallback() {
            private static final void showNetworkError(RegisterFragment fragment) {
                ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                RegisterFragment.getProgressDialog(fragment).dismiss();
            }

            // Clears all three fields after notifying the caller, so the form is empty if it is
            // shown again.
            private static final void onRegisterOk(RegisterFragment fragment) {
                ToastUtils.getInstance(fragment.getContext()).show("注册成功");
                RegisterFragment.getProgressDialog(fragment).dismiss();
                Function0<Unit> onRegisterSuccess = fragment.getOnRegisterSuccess();
                if (onRegisterSuccess != null) {
                    onRegisterSuccess.invoke();
                }
                ((EditText) fragment.findCachedView(R.id.et_mobile)).setText(null);
                ((EditText) fragment.findCachedView(R.id.et_code)).setText(null);
                ((EditText) fragment.findCachedView(R.id.et_pwd)).setText(null);
            }

            private static final void showServerMessage(RegisterFragment fragment, String response) {
                ToastUtils.getInstance(fragment.getContext()).show(JsonUtils.fromJson(response, DataBean.class).getMsg());
                RegisterFragment.getProgressDialog(fragment).dismiss();
            }

            private static final void showRegisterFailed(RegisterFragment fragment) {
                ToastUtils.getInstance(fragment.getContext()).show("注册失败");
                RegisterFragment.getProgressDialog(fragment).dismiss();
            }

            // Transport failures are reported on the UI thread. If the fragment is no longer
            // attached to an activity, getActivity returns null and the report is dropped.
            @Override
            public void onFailure(String msg, Exception e) {
                Activity activity = RegisterFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> showNetworkError(RegisterFragment.this));
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.e("注册账号----------->", response);
                try {
                    // Success means a msg field equal to OK. Any other msg is shown to the user
                    // unchanged, and a parse error falls through to the catch block, which shows a
                    // fixed failure text.
                    if ("OK".equals(JsonUtils.fromJson(response, DataBean.class).getMsg())) {
                        // The credentials are saved from the input fields here, before
                        // onRegisterOk clears them on the UI thread; doing these steps in the
                        // other order would save empty strings.
                        PreferenceStore.getInstance().putBoolean("isrememberpwd", true).putString("username", ((EditText) RegisterFragment.this.findCachedView(R.id.et_mobile)).getText().toString()).putString("userpwd", ((EditText) RegisterFragment.this.findCachedView(R.id.et_pwd)).getText().toString()).putBoolean("isrememberuser", true);
                        Activity activity = RegisterFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> onRegisterOk(RegisterFragment.this));
                        }
                        return;
                    }
                    Activity activity = RegisterFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> showServerMessage(RegisterFragment.this, response));
                    }
                } catch (Exception e) {
                    Activity activity = RegisterFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> showRegisterFailed(RegisterFragment.this));
                    }
                }
            }
        });
    }

    /**
     * These static accessors let the static helpers inside the anonymous callbacks reach the
     * inherited loading dialog and the private registration step.
     */
    public static final LoadingDialog getProgressDialog(RegisterFragment fragment) {
        return fragment.loadingDialog;
    }

    public static final void submitRegistrationCallback(RegisterFragment fragment) {
        fragment.submitRegistration();
    }

    /**
     * First half of registration. It requires a code of at least 5 characters plus a valid phone
     * number and password, then asks passport.checkcode to verify the code, sent under the key
     * parameter. For example, a 4-digit code is rejected here with a toast and never reaches the
     * server.
     */
    private final void verifyCodeAndRegister() {
        String verificationCode = ((EditText) findCachedView(R.id.et_code)).getText().toString();
        if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() >= 5) {
            if (Validator.isMobile(((EditText) findCachedView(R.id.et_mobile)).getText().toString()) && Validator.isPassword(((EditText) findCachedView(R.id.et_pwd)).getText().toString())) {
                Map<String, String> params = new TreeMap<>();
                params.put("mobile", ((EditText) findCachedView(R.id.et_mobile)).getText().toString());
                params.put("key", verificationCode);
                this.loadingDialog.setMessage("正在验证...");
                this.loadingDialog.show();
                ApiClient.post(params, "passport.checkcode", new ApiClient.ApiCallback() {
                    private static final void showNetworkError(RegisterFragment fragment) {
                        ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                        RegisterFragment.getProgressDialog(fragment).dismiss();
                    }

                    // Dismisses the verification dialog before submitRegistration shows it again
                    // with its own message.
                    private static final void onCodeVerified(RegisterFragment fragment) {
                        RegisterFragment.getProgressDialog(fragment).dismiss();
                        RegisterFragment.submitRegistrationCallback(fragment);
                    }

                    private static final void showServerMessage(RegisterFragment fragment, String response) {
                        ToastUtils.getInstance(fragment.getContext()).show(JsonUtils.fromJson(response, DataBean.class).getMsg());
                        RegisterFragment.getProgressDialog(fragment).dismiss();
                    }

                    private static final void showVerifyFailed(RegisterFragment fragment) {
                        ToastUtils.getInstance(fragment.getContext()).show("校验验证码失败");
                        RegisterFragment.getProgressDialog(fragment).dismiss();
                    }

                    @Override
                    public void onFailure(String msg, Exception e) {
                        Activity activity = RegisterFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> showNetworkError(RegisterFragment.this));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        LogUtils.INSTANCE.e("校验验证码---------->", response);
                        try {
                            if ("OK".equals(JsonUtils.fromJson(response, DataBean.class).getMsg())) {
                                Activity activity = RegisterFragment.this.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(() -> onCodeVerified(RegisterFragment.this));
                                }
                                return;
                            }
                            Activity activity = RegisterFragment.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> showServerMessage(RegisterFragment.this, response));
                            }
                        } catch (Exception e) {
                            Activity activity = RegisterFragment.this.getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(() -> showVerifyFailed(RegisterFragment.this));
                            }
                        }
                    }
                });
                return;
            }
            ToastUtils.getInstance(getContext()).show("手机号或密码格式错误");
        } else {
            ToastUtils.getInstance(getContext()).show("验证码错误");
        }
    }

    /**
     * Requests an SMS code for the entered number, sending the mobile number and the package name;
     * the dialog is shown only after the number passes validation.
     */
    private final void requestVerificationCode() {
        if (!Validator.isMobile(((EditText) findCachedView(R.id.et_mobile)).getText().toString())) {
            ToastUtils.getInstance(getContext()).show("手机号或密码格式错误");
            return;
        }
        this.loadingDialog.setMessage("正在获取验证码");
        this.loadingDialog.show();
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", ((EditText) findCachedView(R.id.et_mobile)).getText().toString());
        String packageName = BaseApplication.application.getPackageName();
        params.put("package", packageName);
        ApiClient.post(params, "passport.regcode", new ApiClient.ApiCallback() {
            private static final void showNetworkError(RegisterFragment fragment) {
                ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                RegisterFragment.getProgressDialog(fragment).dismiss();
            }

            private static final void showResultMessage(RegisterFragment fragment, Ref.ObjectRef<String> desc) {
                ToastUtils.getInstance(fragment.getContext()).show(desc.element);
                RegisterFragment.getProgressDialog(fragment).dismiss();
            }

            @Override
            public void onFailure(String msg, Exception e) {
                Activity activity = RegisterFragment.this.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> showNetworkError(RegisterFragment.this));
                }
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.INSTANCE.d("获取验证码---------->" + response);
                // A Ref.ObjectRef holder lets the lambda passed to runOnUiThread read the message
                // chosen below.
                Ref.ObjectRef<String> desc = new Ref.ObjectRef<>();
                desc.element = "";
                try {
                    // A msg of OK becomes a fixed success text, and any other msg is shown as
                    // sent. A null msg makes requireNonNull throw, so a null msg and any parse
                    // error both end with the fixed failure text.
                    desc.element = "OK".equals(JsonUtils.fromJson(response, DataBean.class).getMsg()) ? "获取验证码成功" : JsonUtils.fromJson(response, DataBean.class).getMsg();
                    Objects.requireNonNull(desc.element);
                } catch (Exception ignored) {
                    desc.element = "获取验证码失败";
                }
                // Only a server msg that is an empty string reaches the else branch, which closes
                // the dialog without showing a toast.
                if (!TextUtils.isEmpty(desc.element)) {
                    Activity activity = RegisterFragment.this.getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> showResultMessage(RegisterFragment.this, desc));
                    }
                } else {
                    RegisterFragment.getProgressDialog(RegisterFragment.this).dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void onViewReady() {
        // Listeners are attached here because findCachedView needs getView to be non-null, which
        // holds only once the view exists.
        super.onViewReady();
        ((TextView) findCachedView(R.id.tv_send_code)).setOnClickListener((view) -> onSendCodeClick(this, view));
        ((TextView) findCachedView(R.id.tv_register)).setOnClickListener((view) -> onRegisterClick(this, view));
        ((TextView) findCachedView(R.id.tvUserAgreement)).setOnClickListener((view) -> onUserAgreementClick(this, view));
        ((TextView) findCachedView(R.id.tvPrivacyPolicy)).setOnClickListener((view) -> onPrivacyPolicyClick(this, view));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views from a destroyed layout from being returned after the
        // view is recreated.
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Returns the cached view for an id, or finds it in the fragment's root view and caches it.
     * When there is no root view or the id is absent, it returns null and caches nothing, so a
     * later call can still find the view.
     */
    public View findCachedView(int i) {
        View view = this.viewCache.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView == null || (view = rootView.findViewById(i)) == null) {
                return null;
            }
            this.viewCache.put(i, view);
        }
        return view;
    }

    public final Function0<Unit> getOnRegisterSuccess() {
        return this.onRegisterSuccess;
    }

    /**
     * Replaces any earlier hook; passing null removes it.
     */
    public final void setOnRegisterSuccess(Function0<Unit> onCallback) {
        this.onRegisterSuccess = onCallback;
    }
}

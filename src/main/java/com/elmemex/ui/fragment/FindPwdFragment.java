/*
 * A password-reset screen. The get-code button checks the phone number, starts a 30-second
 * countdown on itself and requests a code with "passport.regcode". The submit button first checks
 * the code with "passport.checkcode". Only when that reply's msg is "OK" does it send the phone,
 * the code and the MD5 of the new password to "passport.setPassByFind". If that succeeds, it saves
 * the credentials, clears the fields and calls successCallback. Network callbacks reach the UI
 * through getActivity().runOnUiThread, and the UI step is skipped when there is no activity. Every
 * view is read through getCachedView.
 */
package com.elmemex.ui.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmemex.base.baseclass.BaseFragment;
import com.elmemex.bean.DataBean;
import com.elmemex.measure.R;

import kotlin.Unit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import network.ApiClient;

import app.BaseApplication;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref;

import utils.JsonUtils;
import util.LogUtils;
import utils.Md5Utils;
import prefs.PreferenceStore;
import util.ToastUtils;
import utils.Validator;

public final class FindPwdFragment extends BaseFragment {

        /**
         * An optional callback run after a successful reset. When it is null, nothing extra
         * happens.
         */
        private Function0<Unit> successCallback;

        public final void setSuccessCallback(Function0<Unit> callback) {
            this.successCallback = callback;
        }

        public final Function0<Unit> getSuccessCallback() {
            return successCallback;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_find_pwd;
        }

        @Override
        protected void onViewReady() {
            // Listeners are attached here because getCachedView needs getView() to be non-null.
            super.onViewReady();

            ((TextView) getCachedView(R.id.tvGetCode))
                    .setOnClickListener(this::onSendCodeClick);

            ((TextView) getCachedView(R.id.tvSubmit))
                    .setOnClickListener(this::onVerifyClick);
        }


        private void onSendCodeClick(View view) {
            // The phone number is checked before the countdown starts or a code is requested.
            if (!Validator.isMobile(((EditText) getCachedView(R.id.etUserPhone))
                    .getText()
                    .toString())) {
                ToastUtils.getInstance(getContext()).show("手机号码格式有误");
            } else {
                // The countdown runs 30000 ms with ticks every 990 ms, slightly more often than
                // once per second. It starts before the request, whatever the request's result.
                new ResendCodeTimer(30000L, 990L).start();
                requestVerifyCode();
            }
        }

        private void onVerifyClick(View view) {
            // Submitting only starts verification. The reset itself is sent from the verification
            // success path.
            verifyCode();
        }


        private void verifyCode() {
            String etVerifyCode = ((EditText) getCachedView(R.id.etVerifyCode))
                    .getText()
                    .toString();

            // Empty codes and codes shorter than 5 characters are rejected here. "1234" stops,
            // while "12345" goes on to the format checks.
            if (TextUtils.isEmpty(etVerifyCode) || etVerifyCode.length() < 5) {
                ToastUtils.getInstance(this.getContext()).show("验证码错误");
                return;
            }
            // The phone and the password must both pass their format checks before anything is
            // sent.
            if (!Validator.isMobile(((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString()) ||
                    !Validator.isPassword(((EditText) this.getCachedView(R.id.etUserPwd)).getText().toString())
            ) {
                ToastUtils.getInstance(this.getContext()).show("手机号或密码格式错误");
                return;
            }

            // A TreeMap sends the parameters sorted by key, so "key" comes before "mobile".
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", ((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString());
            params.put("key", etVerifyCode);
            loadingDialog.setMessage("正在验证...");
            loadingDialog.showLoading();

            // Success is decided only by the parsed msg equalling "OK". Any other msg is shown as
            // a toast, and a parse exception shows a generic failure toast.
            ApiClient.post(params, "passport.checkcode", new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(String response) {
                    LogUtils.INSTANCE.e("校验验证码---------->", response);
                    try {
                        if ("OK".equals(JsonUtils.fromJson(response, DataBean.class).getMsg())) {
                            Activity act = FindPwdFragment.this.getActivity();
                            // Hops to the UI thread. It does nothing if the fragment has no
                            // activity at this point.
                            if (act != null) act.runOnUiThread(() -> onVerifySuccess(FindPwdFragment.this));
                        } else {
                            Activity act = FindPwdFragment.this.getActivity();
                            if (act != null) act.runOnUiThread(() -> showResponseMessage(FindPwdFragment.this, response));
                        }
                    } catch (Exception e) {
                        Activity act = FindPwdFragment.this.getActivity();
                        if (act != null) act.runOnUiThread(() -> showVerifyError(FindPwdFragment.this));
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    Activity act = FindPwdFragment.this.getActivity();
                    if (act != null) act.runOnUiThread(() -> showNetworkError(FindPwdFragment.this));
                }

                // Dismisses this loading dialog and then calls resetPassword, which shows it again
                // with the reset message.
                private static void onVerifySuccess(FindPwdFragment fragment) {
                    fragment.loadingDialog.dismissLoading();
                    fragment.resetPassword();
                }

                private static void showResponseMessage(FindPwdFragment fragment, String response) {
                    // The response is parsed again to get the server's message for the toast.
                    ToastUtils.getInstance(fragment.getContext()).show(JsonUtils.fromJson(response, DataBean.class).getMsg());
                    fragment.loadingDialog.dismissLoading();
                }

                private static void showVerifyError(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("校验验证码失败");
                    fragment.loadingDialog.dismissLoading();
                }

                private static void showNetworkError(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                    fragment.loadingDialog.dismissLoading();
                }

            });
        }

        /**
         * The code entered earlier is sent again with the password. The server receives only the
         * MD5 of the password.
         */
        private void resetPassword() {
            if (!Validator.isMobile(((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString()) &&
                    !Validator.isPassword(((EditText) this.getCachedView(R.id.etUserPwd)).getText().toString())
            ) {
                ToastUtils.getInstance(this.getContext()).show("手机号或密码格式错误");
                return;
            }
            // Like the check request, the parameters go out sorted by key: code, mobile, password.
            Map<String, String> params = new TreeMap<>();
            params.put("mobile", ((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString());

            params.put("code", ((EditText) this.getCachedView(R.id.etVerifyCode)).getText().toString());
            // The password is hashed before it is put into the request.
            params.put("password", Md5Utils.md5(((EditText) this.getCachedView(R.id.etUserPwd)).getText().toString()));
            loadingDialog.setMessage("修改密码中...");
            loadingDialog.showLoading();

            ApiClient.post(params, "passport.setPassByFind", new ApiClient.ApiCallback() {

                @Override
                public void onSuccess(String response) {
                    try {
                        String str = JsonUtils.fromJson(response, DataBean.class).getMsg();
                        Log.e("重置密码",response + "          str=" + str);
                        if ("OK".equals(str)) {
                            // On "OK", the phone, the raw entered password and a remember flag are
                            // written to PreferenceStore before the UI is updated.
                            PreferenceStore.getInstance().putString("username", ((EditText) FindPwdFragment.this.getCachedView(R.id.etUserPhone)).getText().toString());
                            PreferenceStore.getInstance().putString("userpwd", ((EditText) FindPwdFragment.this.getCachedView(R.id.etUserPwd)).getText().toString());
                            PreferenceStore.getInstance().putBoolean("isrememberuser", true);
                            Activity act = FindPwdFragment.this.getActivity();
                            if (act != null) act.runOnUiThread(() -> onResetSuccess(FindPwdFragment.this));

                        } else {
                            // A non-OK reply shows the server's msg as a toast.
                            ToastUtils.getInstance(FindPwdFragment.this.getContext()).show(JsonUtils.fromJson(response, DataBean.class).getMsg());
                        }
                    } catch (Exception e) {
                        Activity act = FindPwdFragment.this.getActivity();
                        if (act != null) act.runOnUiThread(() -> showResetError(FindPwdFragment.this));
                    }
                    // Runs after the success, non-OK or exception path, so onResetFinished is
                    // posted once for every reply that reaches onSuccess.
                    Activity act = FindPwdFragment.this.getActivity();
                    if (act != null) act.runOnUiThread(() -> onResetFinished(FindPwdFragment.this));
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    Activity act = FindPwdFragment.this.getActivity();
                    if (act != null) act.runOnUiThread(() -> showNetworkError(FindPwdFragment.this));
                }

                // Shows a success toast, empties the three input fields, dismisses the loading
                // dialog and finally runs successCallback if one is set.
                private static void onResetSuccess(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("修改成功");
                    ((EditText) fragment.getCachedView(R.id.etUserPhone)).setText(null);
                    ((EditText) fragment.getCachedView(R.id.etVerifyCode)).setText(null);
                    ((EditText) fragment.getCachedView(R.id.etUserPwd)).setText(null);
                    fragment.loadingDialog.dismissLoading();
                    Function0<Unit> cb = fragment.successCallback;
                    if (cb != null) cb.invoke();
                }

                private static void showResetError(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("修改失败");
                }

                private static void showNetworkError(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                    fragment.loadingDialog.dismissLoading();
                }

                private static void onResetFinished(FindPwdFragment fragment) {
                    // This calls the fragment's own dismissLoading, not the loadingDialog method
                    // used elsewhere.
                    fragment.dismissLoading();
                }

            });
        }

        private void requestVerifyCode() {
            // The phone is checked again here, because this method can be called on its own.
            if (!Validator.isMobile(((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString())) {
                ToastUtils.getInstance(this.getContext()).show("手机号或密码格式错误");
                return;
            }
            loadingDialog.setMessage("正在获取验证码");
            loadingDialog.showLoading();

            Map<String, String> params = new TreeMap<>();
            params.put("mobile", ((EditText) this.getCachedView(R.id.etUserPhone)).getText().toString());
            // The app's package name is sent with the phone number.
            params.put("package", BaseApplication.application.getPackageName());

            ApiClient.post(params, "passport.regcode", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.INSTANCE.log("获取验证码---------->" + response);
                    // An ObjectRef gives the lambda a stable holder whose element is set in both
                    // the try and the catch. A local variable reassigned there would not be
                    // effectively final, so the lambda could not capture it.
                    final Ref.ObjectRef<String> message = new Ref.ObjectRef<>();
                    message.element = "";
                    try {
                        // An "OK" reply turns into a fixed success text. Any other reply passes
                        // the server's msg through unchanged.
                        message.element = "OK".equals(JsonUtils.fromJson(response, DataBean.class).getMsg())
                                ? "获取验证码成功"
                                : JsonUtils.fromJson(response, DataBean.class).getMsg();
                    } catch (Exception e) {
                        message.element = "获取验证码失败";
                    }

                    // An empty or null message shows no toast, and only the loading dialog is
                    // dismissed.
                    if (!TextUtils.isEmpty(message.element)) {
                        Activity act = FindPwdFragment.this.getActivity();
                        if (act != null) {
                            act.runOnUiThread(() -> showMessage(FindPwdFragment.this, message));
                        }
                    } else {
                        FindPwdFragment.this.loadingDialog.dismissLoading();
                    }
                }

                @Override
                public void onFailure(String msg, Exception e) {
                    Activity act = FindPwdFragment.this.getActivity();
                    if (act != null) act.runOnUiThread(() -> showNetworkError(FindPwdFragment.this));
                }

                private static void showMessage(FindPwdFragment fragment, Ref.ObjectRef<String> message) {
                    ToastUtils.getInstance(fragment.getContext()).show(message.element);
                    fragment.loadingDialog.dismissLoading();
                }

                private static void showNetworkError(FindPwdFragment fragment) {
                    ToastUtils.getInstance(fragment.getContext()).show("无法连接到服务器");
                    fragment.loadingDialog.dismissLoading();
                }

            });
        }


        /**
         * Counts down on the get-code button. Each tick keeps it unclickable and shows the seconds
         * left; the finish re-enables it and shows the retry text. Both check that the view still
         * exists, because the timer can outlive the view.
         */
        public final class ResendCodeTimer extends CountDownTimer {
            public ResendCodeTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                if (FindPwdFragment.this.getCachedView(R.id.tvGetCode) != null) {
                    ((TextView) FindPwdFragment.this.getCachedView(R.id.tvGetCode)).setText("重新获取");
                    ((TextView) FindPwdFragment.this.getCachedView(R.id.tvGetCode)).setClickable(true);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (FindPwdFragment.this.getCachedView(R.id.tvGetCode) != null) {
                    ((TextView) FindPwdFragment.this.getCachedView(R.id.tvGetCode)).setClickable(false);
                    ((TextView) FindPwdFragment.this.getCachedView(R.id.tvGetCode))
                            .setText(millisUntilFinished / 1000 + "s");
                }
            }
        }






        /**
         * Views cached by their id. The cache is only valid for the current view hierarchy.
         */
        public Map<Integer, View> viewCache = new LinkedHashMap<>();

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clearing the cache here stops views from a destroyed hierarchy being returned after
            // the view is created again.
            clearViewCache();
        }

        public void clearViewCache() {
            viewCache.clear();
        }

        // Looks up a view by id once and keeps it in the cache
        public View getCachedView(int id) {
            // Returns null when the fragment has no view or the id is not found. Nulls are not
            // cached, so a later call tries the lookup again.
            View v = viewCache.get(id);
            if (v == null) {
                View parent = getView();
                if (parent != null) {
                    v = parent.findViewById(id);
                    if (v != null) viewCache.put(id, v);
                }
            }
            return v;
        }
    }

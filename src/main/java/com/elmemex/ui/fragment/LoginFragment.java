/*
 * Login screen with three routes, each allowed only while the checkLogin checkbox is ticked: a
 * mobile number and password posted to "passport.loginMobile", a WeChat authorization request, and
 * a Tencent SDK login. On an "OK" reply, the mobile route stores the login flags, the credentials
 * and the raw response in PreferenceStore, then finishes the host activity. The two SDK routes set
 * AuthState.thirdPartyLogin and loginRequested. Their result is read in onResume, which waits
 * three seconds and finishes the activity if the "isloginbythird" preference is true. onResume
 * also replays a remembered mobile login, and all views are looked up through findCachedView.
 */
package com.elmemex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.ui.activity.WebViewActivity;
import com.elmemex.base.baseclass.BaseFragment;
import com.elmemex.bean.DataBean;
import com.elmemex.bean.UserBean;
import com.elmemex.measure.R;
import com.elmemex.widget.SmoothCheckBox;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import network.ApiClient;
import auth.AuthCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import auth.AuthState;

import com.tencent.tauth.Tencent;

import utils.InputUtils;
import utils.JsonUtils;
import util.LogUtils;
import utils.Md5Utils;
import prefs.PreferenceStore;
import util.ToastUtils;
import utils.Validator;

public final class LoginFragment extends BaseFragment {

    /**
     * Created in initWechatApi and used by sendWechatAuth, so onViewReady must run before the
     * WeChat button can be clicked.
     */
    private IWXAPI wxApi;
    /**
     * Created in onViewReady before the click listeners are bound.
     */
    private Tencent tencent;

    /**
     * Set by the QQ and WeChat buttons so that onResume polls for the third-party result. Nothing
     * here sets it back to false, so every later resume also runs the check.
     */
    private boolean loginRequested;
    /**
     * Replaced on each QQ login attempt and handed out through getAuthListener.
     */
    private AuthCallback authListener;

    // Views already looked up by id
    public Map<Integer, View> viewCache = new LinkedHashMap();

    /**
     * Both fields must pass Validator before any request is sent. The TreeMap keeps the parameters
     * in key order, and only the MD5 digest of the password goes over the network.
     */
    private void loginWithMobile() {
        if (!Validator.isMobile(((EditText) findCachedView(R.id.etUserName)).getText().toString()) || !Validator.isPassword(((EditText) findCachedView(R.id.etUserPwd)).getText().toString())) {
            ToastUtils.getInstance(getContext()).show("账号或密码格式错误");
            return;
        }

        Map<String, String> params = new TreeMap();
        params.put("mobile", ((EditText) findCachedView(R.id.etUserName)).getText().toString());
        params.put("password", Md5Utils.md5(((EditText) findCachedView(R.id.etUserPwd)).getText().toString()));
        loadingDialog.setMessage("请稍后...");
        loadingDialog.showLoading();
        ApiClient.post(params, "passport.loginMobile", new ApiClient.ApiCallback() {
            public void onSuccess(final String responses) {

                LogUtils.INSTANCE.log("手机登录------------>" + responses);

                // If parsing throws, this stays empty, so the reply is handled by the non-OK
                // branch below.
                String result = "";
                try {
                    final UserBean bean = JsonUtils.fromJson(responses, UserBean.class);
                    result = bean.getMsg();
                } catch (Exception e) {
                }
                try {
                    // Both remember flags are set to true here. The next onResume then refills the
                    // fields and calls this method again.
                    if ("OK".equals(result)) {
                        PreferenceStore.getInstance().putBoolean("islogin", true).putBoolean("isrememberuser", true).putBoolean("isrememberpwd", true).putString("username", ((EditText) findCachedView(R.id.etUserName)).getText().toString()).putString("userpwd", ((EditText) findCachedView(R.id.etUserPwd)).getText().toString()).putString("userbean", responses);
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    } else {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            // The toast and the dialog dismissal are posted to the UI thread. The
                            // activity may be gone by the time the reply arrives, hence the null
                            // checks.
                            activity.runOnUiThread(() -> {
                                ToastUtils.getInstance(getContext()).show(JsonUtils.fromJson(responses, DataBean.class).getMsg());

                                loadingDialog.dismissLoading();
                            });
                        }
                        // Clearing the remember flags and credentials stops onResume from retrying
                        // a login the server rejected.
                        PreferenceStore.getInstance().putBoolean("islogin", false).putBoolean("isrememberuser", false).putBoolean("isrememberpwd", false).putString("username", "").putString("userpwd", "");
                    }
                } catch (Exception e) {
                    // Catches any exception from the success handling, such as a preference write
                    // or a DataBean parse.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            ToastUtils.getInstance(getContext()).show("登录失败");

                            loadingDialog.dismissLoading();
                        });
                    }
                }
            }

            @Override
            public void onFailure(String error, Exception e) {
                // The request never reached a usable reply, so only a generic connection message
                // is shown.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        ToastUtils.getInstance(getContext()).show("无法连接到服务器");

                        loadingDialog.dismissLoading();
                    });
                }
            }
        });
    }

    /**
     * The request is sent only when the WeChat client is installed. Otherwise a toast is shown and
     * the loading dialog stays hidden.
     */
    private void sendWechatAuth() {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(getContext(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            AuthState.thirdPartyLogin = true;
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";
            // The SDK returns the state value with the authorization response, so it can be
            // matched to this request.
            request.state = "wechat_sdk_demo_test";

            wxApi.sendReq(request);

            loadingDialog.showLoading();
        }
    }

    /**
     * The listener is kept in a field so that getAuthListener can hand it out after login()
     * starts.
     */
    private void startSdkLogin() {
        AuthState.thirdPartyLogin = true;
        authListener = new AuthCallback(hostActivity);
        tencent.login(hostActivity, "all", authListener);
        loadingDialog.showLoading();
    }

    /**
     * createWXAPI is called with signature checking disabled, and registerApp uses the same app
     * id.
     */
    private void initWechatApi() {
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID",
                false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * All three login buttons check the agreement checkbox first. The mobile route hides the
     * keyboard for both fields before calling loginWithMobile.
     */
    private void bindClickListeners() {
        ((TextView) findCachedView(R.id.tvLogin)).setOnClickListener(view -> {
            if (((SmoothCheckBox) findCachedView(R.id.checkboxLogin)).isChecked()) {
                InputUtils.hideSoftInput((EditText) findCachedView(R.id.etUserName),
                        (EditText) findCachedView(R.id.etUserPwd));
                loginWithMobile();
            } else {
                ToastUtils.getInstance(requireContext()).show("请先勾选下方按钮");
            }
        });

        ((ImageView) findCachedView(R.id.ivLoginByQq)).setOnClickListener(view -> {
            if (((SmoothCheckBox) findCachedView(R.id.checkboxLogin)).isChecked()) {
                loginRequested = true;
                startSdkLogin();
            } else {
                ToastUtils.getInstance(requireContext()).show("请先勾选下方按钮");
            }
        });

        ((ImageView) findCachedView(R.id.ivLoginByWx)).setOnClickListener(view -> {
            if (((SmoothCheckBox) findCachedView(R.id.checkboxLogin)).isChecked()) {
                loginRequested = true;
                sendWechatAuth();
            } else {
                ToastUtils.getInstance(requireContext()).show("请先勾选下方按钮");
            }
        });

        ((TextView) findCachedView(R.id.tvSecret)).setOnClickListener(view -> {
                    // WebViewActivity gets type_key 0 from tvSecret and 1 from tvLicence.
                    Intent intent = new Intent(requireContext(), WebViewActivity.class);
                    intent.putExtra("type_key", 0);
                    startActivity(intent);
                }
        );
        ((TextView) findCachedView(R.id.tvLicence)).setOnClickListener(view -> {
                    Intent intent = new Intent(requireContext(), WebViewActivity.class);
                    intent.putExtra("type_key", 1);
                    startActivity(intent);
                }
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void onViewReady() {
        // Both SDK clients are created before the listeners that use them are bound.
        super.onViewReady();

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", hostActivity.getApplicationContext());

        initWechatApi();

        bindClickListeners();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Without clearing, findCachedView would return views from the destroyed hierarchy after
        // the view is recreated.
        clearViewCache();
    }

    public void onResume() {
        super.onResume();

        // Auto-login needs both remember flags. The saved values are written into the fields
        // because loginWithMobile reads its input from them.
        boolean isRemember = PreferenceStore.getInstance().getBoolean("isrememberuser", false);
        if (isRemember) {
            ((EditText) findCachedView(R.id.etUserName)).setText(PreferenceStore.getInstance().getString("username"));

            boolean isRememberPwd = PreferenceStore.getInstance().getBoolean("isrememberpwd", false);
            if (isRememberPwd) {
                ((EditText) findCachedView(R.id.etUserPwd)).setText(PreferenceStore.getInstance().getString("userpwd"));
                loginWithMobile();
            }
        }

        // The check runs once, 3000 ms after the resume, on the Timer's own thread. Finishing the
        // activity is posted back to the UI thread.
        if (loginRequested) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtils.INSTANCE.log("第三方登录返回时情况------------->" + PreferenceStore.getInstance().getBoolean("isloginbythird", false));
                    if (PreferenceStore.getInstance().getBoolean("isloginbythird", false)) {

                        PreferenceStore.getInstance().putBoolean("islogin", true);
                        PreferenceStore.getInstance().putString("username", "");

                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                // getActivity is read again because the fragment may detach
                                // between posting and running.
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                                dismissLoading();
                            });
                        }

                        LogUtils.INSTANCE.log("------------------------------------------------------------第三方登录成功--------------------------------------------------------");
                    }
                    // One check per resume: the timer's thread ends with it.
                    timer.cancel();
                }
            }, 3000);
        }
    }

    public void clearViewCache() {
        viewCache.clear();
    }

    /**
     * A miss falls back to findViewById on the root view. A null result is not cached, so a lookup
     * made before the view exists is tried again on the next call.
     */
    public View findCachedView(int i) {
        View result = viewCache.get(i);
        if (result == null) {
            View view = getView();
            if (view != null && (result = view.findViewById(i)) != null) {
                viewCache.put(i, result);
            }
        }
        return result;
    }

    public final AuthCallback getAuthListener() {
        return authListener;
    }
}

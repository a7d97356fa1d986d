/*
 * Settings screen that shows the login and VIP state kept in preferences, and sends taps on to
 * login, payment, web pages, feedback, about, logout and account deletion. Views are looked up
 * through viewCache, which findCachedView fills on demand and onDestroyView empties, so lookups
 * work only while the fragment's view exists. onViewReady wires the click listeners and loads an
 * ad, and onResume rebuilds the header from the stored flags, names, user JSON and VIP status.
 * Logout clears the login preferences locally, while deletion posts an unregister request whose
 * callback reports back through sendMessageWhat to a main-looper handler that updates the views.
 */
package com.elmemex.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.elmemex.ui.activity.WebViewActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.bean.DataBean
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.activity.FeedBackActivity
import com.elmemex.ui.activity.LoginActivity2
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.dialog.DialogDeleteUser
import com.elmemex.ui.dialog.DialogExitLogin
import network.ApiClient
import vip.VipManager as VipStatus
import java.util.TreeMap
import ad.AdLoader
import router.Router
import util.ActivityNav
import utils.JsonUtils
import util.LogUtils
import prefs.PreferenceStore as PrefsUtils
import util.ToastUtils

class SettingFragment : BaseFragment() {
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for the id; on a miss it calls view?.findViewById and caches only
     * non-null results. Before the view is created or after it is destroyed this returns null, and
     * the non-null casts at the call sites then throw.
     */
    fun findCachedView(viewId: Int): View? {
        var cachedView = viewCache[viewId]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(viewId)
            if (cachedView != null) {
                viewCache[viewId] = cachedView
            }
        }
        return cachedView
    }

    override fun getLayoutId(): Int = R.layout.fragment_setting

    /**
     * Runs once the layout is inflated; each listener only forwards to one of the private click
     * methods below.
     */
    override fun onViewReady() {
        (findCachedView(R.id.tv_login) as TextView).setOnClickListener { onLoginClick(it) }
        (findCachedView(R.id.iv_avatar) as ImageView).setOnClickListener { onAvatarClick(it) }
        (findCachedView(R.id.iv_vip) as ImageView).setOnClickListener { onVipClick(it) }
        (findCachedView(R.id.cl_user_agreement) as ConstraintLayout).setOnClickListener { openUserAgreement(it) }
        (findCachedView(R.id.cl_privacy_policy) as ConstraintLayout).setOnClickListener { openPrivacyPolicy(it) }
        (findCachedView(R.id.cl_check_update) as ConstraintLayout).setOnClickListener { onCheckUpdateClick(it) }
        (findCachedView(R.id.cl_about_us) as ConstraintLayout).setOnClickListener { openAboutUs(it) }
        (findCachedView(R.id.cl_feedback) as ConstraintLayout).setOnClickListener { onFeedBackClick(it) }
        (findCachedView(R.id.rl_delete_account) as RelativeLayout).setOnClickListener { onDeleteAccountClick(it) }
        (findCachedView(R.id.rl_logout) as RelativeLayout).setOnClickListener { onLogoutClick(it) }
        // The ad loader is built with the context cast to Activity and kept in ad so that
        // onDestroy can release it.
        ad = AdLoader.Builder(context as Activity, "list_page")
            .setAdContainer(findCachedView(R.id.ll_native_ad2) as FrameLayout)
            .setBannerContainer(findCachedView(R.id.bannerAd2) as FrameLayout).build()
        ad?.load()
    }

    private fun onFeedBackClick(view: View) {
        startActivity(Intent(context, FeedBackActivity::class.java))
    }

    /**
     * 注销账号
     */
    private fun showDeleteAccountDialog() {
        val dialog = DialogDeleteUser()
        dialog.show(childFragmentManager, "注销")
        dialog.setListener(object : DialogDeleteUser.DeleteUserListener {
            override fun onCancel() {
                dialog.dismiss()
            }

            override fun onConfirm() {
                //注销账号接口
                var uid = ""
                try {
                    val user = JsonUtils.fromJson(
                        PrefsUtils.getInstance().getString("userbean"),
                        UserBean::class.java
                    )
                    uid += user.data.id
                } catch (e: Exception) {
                }

                // TreeMap keeps the request parameters ordered by key name.
                val params: MutableMap<String, String> = TreeMap()
                params["id"] = uid
                // This loading dialog is dismissed by the handler whatever code arrives, and also
                // by onStop.
                loadingDialog.setMessage("注销中...")
                loadingDialog.showLoading()
                // The callback may run off the main thread, so neither branch touches views. A
                // failure sends 1, a reply whose msg is "OK" clears the login prefs and sends 0,
                // any other msg sends 1, and a parse exception sends 2.
                ApiClient.post(params, "passport.unregister", object : ApiClient.ApiCallback {
                    override fun onFailure(info: String?, e: Exception?) {
                        sendMessageWhat(1)
                    }

                    override fun onSuccess(info: String) {
                        LogUtils.log("注销------------->$info")
                        try {
                            val result = JsonUtils.fromJson(info, DataBean::class.java)
                            if (result.msg == "OK") {
                                // Preferences are cleared before the message is posted, so any
                                // later onResume already takes the logged-out branch.
                                clearLoginPrefs()
                                sendMessageWhat(0)
                            } else {
                                sendMessageWhat(1)
                            }
                        } catch (e: Exception) {
                            sendMessageWhat(2)
                        }
                    }
                })
                // The confirm dialog closes as soon as the request is sent; the outcome arrives
                // later through the handler.
                dialog.dismiss()
            }
        })
    }

    /**
     * Resets every login-related boolean to false and every stored name, credential and the cached
     * user JSON to an empty value. Logout and successful deletion both use it, after which
     * onResume shows the logged-out header.
     */
    private fun clearLoginPrefs() {
        PrefsUtils.getInstance().putBoolean("islogin", false)
        PrefsUtils.getInstance().putBoolean("iscode", false)
        PrefsUtils.getInstance().putBoolean("isrememberpwd", false)
        PrefsUtils.getInstance().putBoolean("isrememberuser", false)
        PrefsUtils.getInstance().putBoolean("isloginbythird", false)
        PrefsUtils.getInstance().putBoolean("isvip", false)
        PrefsUtils.getInstance().putString("openid", "")
        PrefsUtils.getInstance().putString("logintype", "")
        PrefsUtils.getInstance().putString("userbean", "")
        PrefsUtils.getInstance().putString("username", "")
        PrefsUtils.getInstance().putString("userpwd", "")
        PrefsUtils.getInstance().putString("othername", "")
    }

    /**
     * 退出登录
     */
    private fun showExitLoginDialog() {
        val dialog = DialogExitLogin()
        dialog.show(childFragmentManager, "退出登录")
        dialog.setListener(object : DialogExitLogin.ExitLoginListener {
            override fun onCancel() {
                dialog.dismiss()
            }

            // Logout makes no server call: it clears the preferences, then resets the header to
            // the same texts and avatar as the logged-out branch of onResume.
            override fun onConfirm() {
                clearLoginPrefs()
                dialog.dismiss()
                Toast.makeText(hostActivity, "退出成功", Toast.LENGTH_SHORT).show()
                (findCachedView(R.id.tv_login) as TextView).text = "立即登录"
                (findCachedView(R.id.tv_login_hint) as TextView).text = "登录后享受更多服务"
                (findCachedView(R.id.iv_avatar) as ImageView).setImageResource(R.mipmap.ic_avatar_default)
            }
        })
    }

    /**
     * Display name computed in onResume.
     */
    private var userName = ""
    /**
     * Null until onViewReady runs.
     */
    private var ad: AdLoader? = null

    override fun onResume() {
        super.onResume()
        // The header texts, VIP icon and ad state are all rebuilt on every resume, so changes made
        // in the login or payment screens show up on return.
        if (!PrefsUtils.getInstance().getBoolean("islogin", false)) {
            (findCachedView(R.id.tv_login) as TextView).text = "立即登录"
            (findCachedView(R.id.tv_login_hint) as TextView).text = "登录后享受更多服务"
            (findCachedView(R.id.iv_avatar) as ImageView).setImageResource(R.mipmap.ic_avatar_default)
        } else {
            // If username is empty and the login was third-party, othername is used; if that is
            // empty too, the fixed prefix plus the stored user id is used, e.g. id 42 gives the
            // prefix followed by 42. Otherwise username is shown as is.
            userName = if (PrefsUtils.getInstance().getString("username", "") == ""
                && PrefsUtils.getInstance().getBoolean("isloginbythird", false)
            ) {
                val otherName = PrefsUtils.getInstance().getString("othername", "")
                if (TextUtils.isEmpty(otherName)) {
                    val user = JsonUtils.fromJson(
                        PrefsUtils.getInstance().getString("userbean"),
                        UserBean::class.java
                    )
                    "用户" + user.data.id
                } else {
                    otherName
                }
            } else {
                PrefsUtils.getInstance().getString("username", "")
            }
            (findCachedView(R.id.tv_login) as TextView).text = userName
            (findCachedView(R.id.iv_avatar) as ImageView).setImageResource(R.mipmap.ic_avatar_logged_in)

            // Non-VIP users see the upgrade prompt and VIP icon; VIP users get ads disabled, the
            // icon hidden and an expiry line instead.
            if (!VipStatus.isVip(false)) {
                (findCachedView(R.id.tv_login_hint) as TextView).text = "开通VIP享受更多服务"
                showViews(findCachedView(R.id.iv_vip) as ImageView)
            } else {
                AdLoader.disableAds()
                val forever = "永久"
                var timeStr = ""
                // The expiry text is the part of vipExpireTime before its first space, e.g. "5-6
                // 7" gives "5-6". If there is no space, indexOf returns -1, substring throws, and
                // the catch leaves timeStr unchanged.
                try {
                    //时间转成date
                    timeStr = VipStatus.vipExpireTime().substring(
                        0,
                        VipStatus.vipExpireTime().indexOf(" ")
                    )
                    timeStr.substring(0, timeStr.lastIndexOf("-"))
                    val bean =
                        JsonUtils.fromJson(
                            PrefsUtils.getInstance().getString("userbean"),
                            UserBean::class.java
                        )
                    // When the stored user's vip field is 13, the forever label replaces the date
                    // text.
                    if (bean.data.vip == 13) {
                        timeStr = forever
                    }
                } catch (_: Exception) {
                }
                (findCachedView(R.id.tv_login_hint) as TextView).text = "会员到期时间: $timeStr"
                hideViews(findCachedView(R.id.iv_vip) as ImageView)
            }
        }
    }

    /**
     * Hides any loading dialog still showing when the fragment stops, for example after
     * launchPermittedActivity has opened another screen.
     */
    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    /**
     * Request callbacks post their result through this main-looper handler, so the views are
     * touched on the main thread whatever thread the callback runs on. Codes: 0 means the account
     * was removed, 1 means the request failed or the server refused it, 2 means the reply could
     * not be parsed. Each code first hides the loading dialog.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        loadingDialog.dismissLoading()
        when (msg.what) {
            0 -> {
                ToastUtils.getInstance(hostActivity).show("注销成功")
                (findCachedView(R.id.tv_login) as TextView).text = "立即登录"
                (findCachedView(R.id.tv_login_hint) as TextView).text = "登录后享受更多服务"
                (findCachedView(R.id.iv_avatar) as ImageView).setImageResource(R.mipmap.ic_avatar_default)
            }
            1 -> ToastUtils.getInstance(hostActivity).show("注销失败")
            2 -> ToastUtils.getInstance(hostActivity).show("请求失败，请重试")
        }
        false
    }

    /**
     * Message.obtain takes a message from the system pool; only what is set, because the handler
     * reads nothing else.
     */
    private fun sendMessageWhat(what: Int) {
        val msg = Message.obtain()
        msg.what = what
        handler.sendMessage(msg)
    }

    /**
     * Header tap opens login when the islogin flag is false, otherwise it offers logout.
     */
    private fun onLoginClick(view: View) {
        if (!PrefsUtils.getInstance().getBoolean("islogin", false)) {
            // 当前不处于登录状态
            // 弹出登录界面
            // 判断是否已经登录
            ActivityNav.open(hostActivity, LoginActivity2::class.java)
        } else {
            // 登录了
            // 退出登录
            showExitLoginDialog()
        }
    }

    /**
     * Logout and deletion (onDeleteAccountClick) both check only the islogin flag, and show a
     * toast otherwise.
     */
    private fun onLogoutClick(view: View) {
        if (PrefsUtils.getInstance().getBoolean("islogin")) {
            showExitLoginDialog()
        } else {
            ToastUtils.getInstance(hostActivity).show("未登录")
        }
    }

    /**
     * The avatar also counts the third-party flag as logged in, unlike onLoginClick, which checks
     * only islogin.
     */
    private fun onAvatarClick(view: View) {
        if (PrefsUtils.getInstance().getBoolean("islogin", false) || PrefsUtils.getInstance()
                .getBoolean("isloginbythird", false)
        ) {
            showExitLoginDialog()
        } else {
            startActivity(Intent(hostActivity, LoginActivity2::class.java))
        }
    }

    /**
     * VIP status comes from VipStatus.isVip(false), the same call onResume uses to pick the
     * header.
     */
    private fun onVipClick(view: View) {
        if (VipStatus.isVip(false)) {
            Toast.makeText(hostActivity, "您已成为VIP", Toast.LENGTH_SHORT).show()
        } else {
            ActivityNav.open(hostActivity, PayActivity::class.java)
        }
    }

    /**
     * Both documents open the same activity; only type_key differs, 0 here and 1 for the privacy
     * policy.
     */
    private fun openUserAgreement(view: View) {
        val intent = Intent(hostActivity, WebViewActivity::class.java)
        intent.putExtra("type_key", 0)
        startActivity(intent)
    }

    private fun openPrivacyPolicy(view: View) {
        val intent = Intent(hostActivity, WebViewActivity::class.java)
        intent.putExtra("type_key", 1)
        startActivity(intent)
    }

    /**
     * Only shows a fixed toast; no version request is made.
     */
    private fun onCheckUpdateClick(view: View) {
        ToastUtils.getInstance(requireContext()).show("当前为最新版本")
    }

    private fun openAboutUs(view: View) {
        ActivityNav.open(requireContext(), AboutUsActivity::class.java)
    }

    private fun onDeleteAccountClick(view: View) {
        if (PrefsUtils.getInstance().getBoolean("islogin")) {
            showDeleteAccountDialog()
        } else {
            ToastUtils.getInstance(hostActivity).show("未登录")
        }
    }

    /**
     * Releases the ad loader created in onViewReady.
     */
    override fun onDestroy() {
        super.onDestroy()
        ad?.destroy()
    }

    /**
     * The cache is dropped together with the view, so views from a destroyed layout are not
     * returned after the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Shows loading, then starts whatever activity class Router.locationPage() returns; onStop
     * hides the loading dialog again.
     */
    private fun launchPermittedActivity() {
        showLoading()
        startActivity(Intent(requireContext(), Router.locationPage()))
    }

    /**
     * Only USER_PERMISSION_CODE with a granted first result launches the activity. An empty
     * grantResults, as when the request is cancelled, a denial, or any other code does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        //如果申请请求码跟传入请求码一样，则执行
        when (requestCode) {
            USER_PERMISSION_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchPermittedActivity()
            }

            else -> {}
        }
    }

    companion object {
        private const val USER_PERMISSION_CODE = 2
    }

    /**
     * Maps view ids to views found by findCachedView; filled on demand and emptied in
     * onDestroyView.
     */
    val viewCache = mutableMapOf<Int, View>()
}

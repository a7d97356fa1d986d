/*
 * Shows a secondary menu screen with a version toast, an about page, feedback, a location tool,
 * another page, and native and banner ads. The click handlers live in the companion object and
 * take the activity as an argument, so they call back into it for the GPS check and for
 * navigation. The location path runs ensureGpsEnabled first. It then asks for fine and coarse
 * location through PermissionHelper and opens the location screen once they are granted;
 * onRequestPermissionsResult also opens it when request code 2 returns granted.
 */
package com.elmemex.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import ad.AdLoader
import base.AppFlags
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.ui.activity.FeedBackActivity
import permission.PermissionHelper
import res.Ids
import res.Layouts
import res.Strings
import router.Router
import util.ActivityNav
import util.ToastUtils

/**
 * Ads are built once in initView and destroyed in onDestroy.
 */
class OtherToolsActivity : BaseActivity() {
    /**
     * Stays null until initView builds it, which is why onDestroy reaches it with ?. instead of a
     * plain call.
     */
    private var adLoader: AdLoader? = null

    override fun getLayoutId(): Int {
        return Layouts.activityOtherTools
    }

    override fun initView() {
        setActionBarTitleRes(Strings.otherToolsTitle)

        findViewById<RelativeLayout>(Ids.checkVersion).setOnClickListener { view -> showLatestVersion(this, view) }
        findViewById<RelativeLayout>(Ids.aboutUs).setOnClickListener { view -> openAboutUs(this, view) }
        findViewById<RelativeLayout>(Ids.feedback).setOnClickListener { view -> openFeedback(this, view) }
        findViewById<LinearLayout>(Ids.locationTool).setOnClickListener { view -> requestLocationPermission(this, view) }
        findViewById<LinearLayout>(Ids.otherTool).setOnClickListener { view -> openOtherPage(this, view) }

        // The placement key and both containers go into the builder. load is called only after
        // build, so the loader exists before it starts fetching.
        adLoader = AdLoader.Builder(this, "list_page")
                .setAdContainer(findViewById<FrameLayout>(Ids.ll_native_ad))
                .setBannerContainer(findViewById<FrameLayout>(Ids.bannerAd))
                .build()
        adLoader?.load()
    }

    override fun useActionBarLayout() = true

    override fun onDestroy() {
        super.onDestroy()
        adLoader?.destroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, so with the fine and coarse pair a granted first entry
        // is enough. An empty array, which is what a cancelled request returns, opens nothing.
        if (requestCode == 2 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationScreen()
        }
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * 判断GPS是否开启，未开启时提示并跳转到定位设置页
     * @return true 表示开启
     */
    fun ensureGpsEnabled(): Boolean {
        // Only the GPS provider is checked, so a device with network location on but GPS off still
        // gets the toast and the settings page.
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true
        ToastUtils.getInstance(this).show(Strings.gpsDisabledTip)
        // The settings page is opened for the user to turn GPS on, but the method returns false at
        // once without waiting, so the caller stops and the user must tap again afterwards.
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101)
        return false
    }

    private fun startLocationScreen() {
        // Clears any loading state held by the base class before leaving. Both the permission
        // callback and onRequestPermissionsResult end here, so this is the single exit into the
        // location screen.
        dismissLoading()
        startActivity(Intent(this, Router.locationPage()))
    }

    companion object {

        private fun showLatestVersion(activity: OtherToolsActivity, view: View) {
            ToastUtils.getInstance(activity).show("当前为最新版本")
        }

        private fun openAboutUs(activity: OtherToolsActivity, view: View) {
            ActivityNav.open(activity, AboutUsActivity::class.java)
        }

        private fun openFeedback(activity: OtherToolsActivity, view: View) {
            activity.startActivity(Intent(activity, FeedBackActivity::class.java))
        }

        private fun requestLocationPermission(activity: OtherToolsActivity, view: View) {
            // Set before the GPS check, so the flag is already raised when the user is sent to
            // location settings and comes back.
            AppFlags.skipAdOnResume = true
            if (!activity.ensureGpsEnabled()) return
            val locationPermission: Array<String> = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // The trailing lambda is the on-grant path. It reaches the same startLocationScreen as
            // onRequestPermissionsResult.
            PermissionHelper.request(
                activity,
                "为了获得当前位置，我们将向您申请定位权限",
                locationPermission
            ) {
                activity.startLocationScreen()
            }
        }

        private fun openOtherPage(activity: OtherToolsActivity, view: View) {
            activity.startActivity(Intent(activity, Router.otherPage()))
        }
    }
}

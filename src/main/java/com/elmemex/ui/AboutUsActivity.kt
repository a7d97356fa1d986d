/*
 * Fills two TextViews under a title bar. One gets the app label from the application info; the
 * other gets the versionName from this package's own PackageInfo, after the word for version.
 */
package com.elmemex.ui

import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R

/** The app's name and version, read from its package. */
class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("关于我们")
        findViewById<TextView>(R.id.tvAppName).text = applicationInfo.loadLabel(packageManager)
        findViewById<TextView>(R.id.tvVersion).text = "版本 " + packageManager.getPackageInfo(packageName, 0).versionName
    }
}

/*
 * Loads a web page into an AgentWeb view placed in the layout's container, taking the URL from the
 * intent or falling back to a bundled asset page. initView also stores the intent's type, which
 * onResume later checks to decide whether to close the screen.
 */
package com.elmemex.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.elmemex.base.baseclass.BaseActivity
import com.just.agentweb.AgentWeb
import resources.LayoutIds
import resources.ViewIds

class WebViewActivity : BaseActivity() {
    /**
     * Null until initView runs, so onBackPressed uses a safe call and falls back to normal
     * activity back handling.
     */
    private var agentWeb: AgentWeb? = null
    var type = ""
        private set

    companion object {
        const val URL_KEY = "url_key"
        /**
         * Indexed by type_key, so only 0 and 1 select a page.
         */
        private val PAGES = arrayOf("file:///android_asset/agreement.html", "file:///android_asset/privacy.html")
    }

    override fun getLayoutId(): Int {
        return LayoutIds.layout_activity_webview
    }

    override fun initView() {
        // Without a url extra, type_key picks the shipped page: 0 the agreement, 1 the privacy policy.
        val url = intent.getStringExtra(URL_KEY) ?: PAGES[intent.getIntExtra("type_key", 0)]
        type = intent.getStringExtra("type") ?: ""
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(findViewById<View>(ViewIds.container) as LinearLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator().createAgentWeb()
            .ready().go(url)
    }

    override fun onBackPressed() {
        // Only leave the screen when the web view did not handle the back press
        if (agentWeb?.back() != true) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // With type "pay" or an empty type the page stays open; any other value, such as "x",
        // finishes the activity at the first onResume after initView.
        if (!TextUtils.isEmpty(type) && type != "pay") {
            finish()
        }
    }
}

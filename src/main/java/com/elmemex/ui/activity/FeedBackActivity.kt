/*
 * Trims and checks the text, shows the loading dialog and posts the text under the content key. It
 * then reads the reply's msg: "OK" thanks the user and closes the screen, any other msg is shown
 * as is, and a connection failure shows its own message.
 */
package com.elmemex.ui.activity

import android.view.View
import android.widget.EditText
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import network.ApiClient
import util.ToastUtils
import utils.JsonUtils

/** Sends the user's text to the app's server ("feedback.submit"). */
class FeedBackActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_feedback

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("意见反馈")
        findViewById<View>(R.id.btnSend).setOnClickListener { send() }
    }

    private fun send() {
        val text = findViewById<EditText>(R.id.etContent).text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.getInstance(this).show("请输入反馈内容")
            return
        }
        showLoading()
        ApiClient.post(mapOf("content" to text), "feedback.submit", object : ApiClient.ApiCallback {
            override fun onSuccess(response: String?) {
                dismissLoading()
                // A reply that cannot be parsed, or JSON without msg, yields null, and the generic
                // failure text is shown.
                val msg = try {
                    JsonUtils.fromJson(response, Map::class.java)?.get("msg")?.toString()
                } catch (e: RuntimeException) {
                    null
                }
                if (msg == "OK") {
                    ToastUtils.getInstance(this@FeedBackActivity).show("提交成功，感谢您的反馈")
                    finish()
                } else {
                    ToastUtils.getInstance(this@FeedBackActivity).show(msg ?: "提交失败")
                }
            }

            override fun onFailure(error: String?, e: Exception?) {
                // Whichever callback runs dismisses the loading dialog first.
                dismissLoading()
                ToastUtils.getInstance(this@FeedBackActivity).show("无法连接到服务器")
            }
        })
    }
}

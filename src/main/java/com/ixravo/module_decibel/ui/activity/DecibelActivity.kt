package com.ixravo.module_decibel.ui.activity

import com.elmemex.base.baseclass.BaseActivity
import com.ixravo.module_decibel.R

/** The decibel module's page: the meter (DecibelFragment) above the saved tests (HistoryFragment). */
class DecibelActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_decibel

    override fun useActionBarLayout() = true

    override fun initView() {
        setActionBarTitle("分贝仪")
    }
}

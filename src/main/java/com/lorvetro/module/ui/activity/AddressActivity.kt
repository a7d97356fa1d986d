/*
 * Shows the saved addresses passed in through the "addresses" intent extra as a vertical list, and
 * opens city search from either the toolbar add button or the floating button. Both entry points
 * pass the same address list on to SearchCityActivity under the same extra key, so the next screen
 * reads it the same way.
 */
package com.lorvetro.module.ui.activity

import android.os.Bundle
import com.lorvetro.module.adapter.AddressAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.bean.locate.AddressBean
import com.lorvetro.module.R
import com.lorvetro.module.other.BaseActionBarActivity
import kotlinx.android.synthetic.main.activity_address.*
import listener.OnAddressClickListener
import util.ActivityNav
import util.LogUtils

class AddressActivity : BaseActionBarActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }

    override fun initViews() {
        setActionBarTitle(R.string.address_title)
        // The extra must be present and hold a List<AddressBean>, because a null or other value
        // makes this cast throw.
        val addresses = intent.getSerializableExtra("addresses") as List<AddressBean>
        LogUtils.e(this, "initView list==$addresses")
        rv_address.layoutManager = LinearLayoutManager(this)
        val adapter = AddressAdapter(addresses)
        adapter.setOnAddressClickListener(object : OnAddressClickListener {
        })
        rv_address.adapter = adapter

        // The list is copied into an ArrayList because putSerializable needs a Serializable value,
        // and the List interface is not Serializable.
        addActionButton(R.mipmap.ic_add) { v ->
            ActivityNav.open(this, SearchCityActivity::class.java, Bundle().apply { putSerializable("addresses", ArrayList(addresses)) })
        }
        fab.setOnClickListener { v ->
            ActivityNav.open(this, SearchCityActivity::class.java, Bundle().apply { putSerializable("addresses", ArrayList(addresses)) })
        }
    }
}

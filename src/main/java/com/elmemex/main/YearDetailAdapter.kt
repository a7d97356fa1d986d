/*
 * Binds each YearRecord into a row showing its title, its amount and total as formatted numbers,
 * and a nested vertical list of the year's months filled by a new MonthDetailAdapter on every
 * bind. A checkbox controls whether that nested list is shown. Clicking the surrounding
 * RelativeLayout flips the checkbox, and the checkbox's change listener calls
 * updateDetailVisibility, so both routes end in the same text and visibility update.
 */
package com.elmemex.main

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import model.YearRecord
import java.text.DecimalFormat

class YearDetailAdapter :
    BaseQuickAdapter<YearRecord, BaseViewHolder>(R.layout.d) {
    override fun convert(
        helper: BaseViewHolder?,
        item: YearRecord?
    ) {
        // The pattern groups thousands with commas and keeps at most two fraction digits without
        // padding, so 1234567.5 shows as 1,234,567.5 and 12.0 shows as 12.
        val df = DecimalFormat("#,###,###.##")
        // 获取到控件
        val cb = helper?.getView<View>(R.id.R) as CheckBox
        // 赋值
        helper.setText(R.id.V, item?.title)
        helper.setText(R.id.U, df.format(item?.amount))
        helper.setText(R.id.T, df.format(item?.total))

        // 月份详细信息列表
        val rvDetail = helper.getView<RecyclerView>(R.id.H)
        // 设置垂直线性布局
        rvDetail?.layoutManager = LinearLayoutManager(mContext)
        // 创建adapter
        val detailAdapter =
            MonthDetailAdapter()
        // 把布局c加载出的视图交给adapter
        detailAdapter.j(
            LayoutInflater.from(mContext).inflate(R.layout.c, null, false)
        )
        // 绑定adapter
        rvDetail?.adapter = detailAdapter

        // 设置月份数据
        detailAdapter.V(item?.months)

        // 获取条目控件
        val btnJiancha = helper.getView<RelativeLayout>(R.id.v)
        btnJiancha?.setOnClickListener {
            toggleCheckBox(cb, it)
        }
        // A recycled row starts collapsed, whatever the year it showed before.
        cb.isChecked = false
        // Setting isChecked to false does not call any listener when the box is already unchecked,
        // so the collapsed text and visibility are applied directly here.
        updateDetailVisibility(rvDetail, cb, false)
        // Attached after the reset so the reset does not trigger it; each bind replaces the
        // listener set for this holder's previous item.
        cb.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            updateDetailVisibility(rvDetail, buttonView, isChecked)
        }
    }

    private fun toggleCheckBox(
        cb: CheckBox,
        v: View
    ) {
        cb.isChecked = !cb.isChecked
    }

    /**
     * This is the only place that maps the checked state to the button text and the nested list's
     * visibility; GONE also removes the list's space from the row.
     */
    private fun updateDetailVisibility(
        rvDetail: RecyclerView?,
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        if (isChecked) {
            buttonView.setText(R.string.w)
            rvDetail?.visibility = View.VISIBLE
        } else {
            buttonView.setText(R.string.D)
            rvDetail?.visibility = View.GONE
        }

    }
}

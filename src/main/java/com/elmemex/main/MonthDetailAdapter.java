/*
 * List adapter for monthly repayment rows. It writes each item's month, payment, principal and
 * interest into four text views of the row layout.
 */
package com.elmemex.main;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import bean.MonthDetailItem;

/**
 * 内容主体 item
 */
public final class MonthDetailAdapter extends BaseQuickAdapter<MonthDetailItem, BaseViewHolder> {


    public MonthDetailAdapter() {
        super(R.layout.c);

    }


    @Override
    protected void convert(BaseViewHolder holder, MonthDetailItem item) {

        if (holder != null) {
            // A null holder skips each of the four fields, and a null item sets every text to
            // null.
            holder.setText(R.id.I, item != null ? item.getMonth() : null);
        }
        if (holder != null) {
            holder.setText(R.id.L, item != null ? item.getPayment() : null);
        }
        if (holder != null) {
            holder.setText(R.id.G, item != null ? item.getPrincipal() : null);
        }
        if (holder != null) {
            holder.setText(R.id.J, item != null ? item.getInterest() : null);
        }

    }
}

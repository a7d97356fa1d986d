/*
 * Binds each City to a single text view: an entry flagged as located shows a fixed label with a
 * trailing drawable, any other entry shows its name, and a checked entry gets the highlight text
 * colour.
 */
package com.lorvetro.module.adapter;

import android.graphics.Color;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elmemex.base.bean.locate.City;
import com.lorvetro.module.R;

import java.util.List;

public final class HotCityAdapter extends BaseQuickAdapter<City, BaseViewHolder> {
    @SuppressWarnings("unchecked")
    public HotCityAdapter(List<? extends City> data) {
        super(R.layout.h, (List<City>) data);
    }

    @Override
    protected void convert(BaseViewHolder helper, City item) {
        TextView itemView = helper.getView(R.id.A);
        if (item.isLocate) {
            itemView.setText("定位");
            itemView.setTextColor(Color.parseColor("#2397f0"));
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.b), null);
        } else {
            // Views are recycled, so the trailing drawable left by a located entry must be cleared
            // here or it would reappear on an ordinary city.
            itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            itemView.setText(item.name);
        }
        // Runs after both branches, so the checked flag alone decides the final text colour.
        itemView.setTextColor(item.isChecked ? Color.parseColor("#2397f0") : mContext.getResources().getColor(R.color.m));
    }
}

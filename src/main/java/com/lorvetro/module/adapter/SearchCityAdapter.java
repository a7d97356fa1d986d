/*
 * Shows each City from the given list as one row combining province and name.
 */
package com.lorvetro.module.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elmemex.base.bean.locate.City;
import com.lorvetro.module.R;

import java.util.List;

public final class SearchCityAdapter extends BaseQuickAdapter<City, BaseViewHolder> {

    @SuppressWarnings("unchecked")
    public SearchCityAdapter(List<? extends City> list) {
        super(R.layout.wi, (List<City>) list);
    }

    @Override
    protected void convert(BaseViewHolder helper, City item) {
        // String.format prints a null field as "null", so a city with no province reads "null -
        // name".
        helper.setText(R.id.y, String.format("%s - %s", item.province, item.name));
    }
}

/*
 * Binds each DailyForecast into a row with a day label, a high/low temperature pair in ℃, a
 * weather icon and a weather text. The day label also carries the detail label when the current
 * language is zh_CN. Every step checks holder and item for null, so a missing item gives
 * null-based text and no icon instead of an exception.
 */
package com.lorvetro.module.adapter;

import com.elmemex.base.bean.locate.WeatherUtilBean;
import com.lorvetro.module.R;
import com.lorvetro.module.ui.activity.Language;

import language.LanguageUtils;

import org.byteam.superadapter.SuperAdapter;
import org.byteam.superadapter.SuperViewHolder;

import com.elmemex.base.bean.locate.DailyForecast;

public final class ThreeDayAdapter extends SuperAdapter<DailyForecast> {
    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, DailyForecast item) {
        if (LanguageUtils.currentLanguage() == Language.zh_CN) {
            if (holder != null) {
                // Example: day "Mon" and detail "Sunny" format as "Mon · Sunny " with a trailing
                // space; a null item formats both parts as "null".
                holder.setText(R.id.G, String.format("%s · %s ",
                        item != null ? item.getDayLabel() : null,
                        item != null ? item.getDetailLabel() : null));
            }
        } else if (holder != null) {
            holder.setText(R.id.G, item != null ? item.getDayLabel() : null);
        }

        if (holder != null) {
            // The values are boxed so a null item can be passed as null; high 25 and low 18 give
            // "25 / 18 ℃".
            holder.setText(R.id.I, String.format("%s / %s ℃",
                    item != null ? Integer.valueOf(item.getHighTemperature()) : null,
                    item != null ? Integer.valueOf(item.getLowTemperature()) : null));
        }
        if (holder != null) {
            // A missing weather bean shows no icon.
            WeatherUtilBean weatherBean = item != null ? item.getWeatherBean() : null;
            holder.setImageResource(R.id.F, weatherBean != null ? weatherBean.getIconRes() : 0);
        }
        if (holder != null) {
            String weather = null;
            if (item != null) {
                WeatherUtilBean weatherBean = item.getWeatherBean();
                if (weatherBean != null) {
                    weather = weatherBean.getWeather();
                }
            }
            holder.setText(R.id.H, weather);
        }
    }

}

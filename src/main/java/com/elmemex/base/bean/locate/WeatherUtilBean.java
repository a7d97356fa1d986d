/*
 * Pairs a weather description with the drawable resource id of its icon. Both fields are final and
 * set only in the constructor.
 */
package com.elmemex.base.bean.locate;

import java.io.Serializable;

/** One weather state: its words and its icon. */
public class WeatherUtilBean implements Serializable {
    private final String weather;
    private final int iconRes;

    public WeatherUtilBean(String weather, int iconRes) {
        this.weather = weather;
        this.iconRes = iconRes;
    }

    public String getWeather() {
        return weather;
    }

    public int getIconRes() {
        return iconRes;
    }
}

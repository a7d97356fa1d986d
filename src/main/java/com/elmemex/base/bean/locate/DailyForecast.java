/*
 * An immutable value for one forecast day: two labels, the high and low temperatures and the
 * weather state, all fixed in the constructor and read through getters. Unlike the other weather
 * beans it is not Serializable.
 */
package com.elmemex.base.bean.locate;

/** One of the next days' weather. */
public class DailyForecast {
    private final String dayLabel;
    private final String detailLabel;
    /**
     * These are whole degrees, and the constructor does not check that the high is at least the
     * low.
     */
    private final int highTemperature;
    private final int lowTemperature;
    private final WeatherUtilBean weatherBean;

    public DailyForecast(String dayLabel, String detailLabel, int highTemperature, int lowTemperature,
                         WeatherUtilBean weatherBean) {
        this.dayLabel = dayLabel;
        this.detailLabel = detailLabel;
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.weatherBean = weatherBean;
    }

    public String getDayLabel() {
        return dayLabel;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public int getHighTemperature() {
        return highTemperature;
    }

    public int getLowTemperature() {
        return lowTemperature;
    }

    public WeatherUtilBean getWeatherBean() {
        return weatherBean;
    }
}

/*
 * Pairs a weather page's city with its current temperature and weather state. The outer class,
 * Header and both field types are all Serializable, so the whole object serializes together.
 */
package com.elmemex.base.bean.locate;

import java.io.Serializable;

/** A weather page's city and, once the weather came, its current weather (header). */
public class AddressBean implements Serializable {
    public City city;
    public Header header;

    public AddressBean(City city, Header header) {
        this.city = city;
        this.header = header;
    }

    public static class Header implements Serializable {
        public int currTemp;
        public WeatherUtilBean weather;

        public Header(int currTemp, WeatherUtilBean weather) {
            this.currTemp = currTemp;
            this.weather = weather;
        }
    }

    /**
     * Prints only the city; String.valueOf gives "null" when city is null.
     */
    @Override
    public String toString() {
        return String.valueOf(city);
    }
}

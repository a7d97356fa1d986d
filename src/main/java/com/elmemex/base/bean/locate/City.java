package com.elmemex.base.bean.locate;

import java.io.Serializable;

/** A city a weather page shows: a searched one, or the located one (isLocate). */
public class City implements Serializable {
    public String name;
    /** The name the weather pages know the city by (WeatherActivity finds a city's page by it). */
    public String affiliation;
    public String province;
    public String id;
    public double latitude;
    public double longitude;
    public boolean isLocate;
    public boolean isChecked;

    public City() {
    }

    /** region: the region above the city; kind: the list's own mark ("0"); neither is kept. */
    public City(String region, String name, String province, String id, String kind) {
        this.name = name;
        this.affiliation = name;
        this.province = province;
        this.id = id;
    }

    @Override
    public String toString() {
        return name + (isLocate ? " (located)" : "") + " " + latitude + "," + longitude;
    }
}

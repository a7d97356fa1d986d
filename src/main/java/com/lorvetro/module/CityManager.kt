package com.lorvetro.module

import android.content.Context
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.other.BaseModel

/**
 * The Chinese city list (assets/cities.csv: id, name, province, pinyin, latitude, longitude):
 * a city matches a keyword in its name or province, or as the start of its pinyin.
 */
class CityManager(context: Context) : BaseModel {
    private val cities: List<Pair<City, String>> by lazy {
        context.assets.open("cities.csv").bufferedReader().readLines().filter { it.isNotBlank() }.map {
            val f = it.split(',')
            val city = City(f[2], f[1], f[2], f[0], "0")
            city.latitude = f[4].toDouble()
            city.longitude = f[5].toDouble()
            city to f[3]
        }
    }

    fun search(keyword: String): MutableList<City> {
        val key = keyword.trim().lowercase()
        if (key.isEmpty()) return ArrayList()
        return cities.filter { (city, pinyin) ->
            city.name.contains(key) || city.province.contains(key) || pinyin.startsWith(key)
        }.map { it.first }.toMutableList()
    }
}

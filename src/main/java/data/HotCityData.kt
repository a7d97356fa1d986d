package data

import com.elmemex.base.bean.locate.City

/** The cities offered while the Chinese search box is empty. */
object HotCityData {
    private val NAMES = listOf("北京", "上海", "广州", "深圳", "杭州", "成都", "武汉", "西安", "南京", "重庆")

    @JvmStatic
    fun getHotCities(): List<City> = NAMES.map { City(null, it, null, null, "0") }
}

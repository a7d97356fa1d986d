/*
 * Shows one city's weather, with the city kept in the fragment's arguments so that it survives
 * recreation. Each load first clears the page, then asks WeatherHelper and fills the header and
 * the three-day list from the reply. A reply is dropped if the view has gone or the city has
 * changed in the meantime. Loads start from initViews, updateCity and a matching CityEvent, and
 * getAddress pairs the city with the last header received.
 */
package com.lorvetro.module.ui.fragment

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.R
import com.lorvetro.module.adapter.ThreeDayAdapter
import com.lorvetro.module.other.BaseFragment
import event.CityEvent
import helper.WeatherHelper
import util.LogUtils

/** One weather page: its city's current temperature, weather and icon, and the next three days. */
class WeatherFragment : BaseFragment() {
    /**
     * Cleared when the city changes, so getAddress reports no header until the new city's reply
     * arrives.
     */
    private var header: AddressBean.Header? = null
    private val threeDayAdapter = ThreeDayAdapter().apply { setLayoutResId(R.layout.item_three_day) }
    private val city: City
        get() = requireArguments().getSerializable(KEY_CITY) as City

    override fun getLayoutId() = R.layout.fragment_weather

    override fun initViews() {
        val days = requireView().findViewById<RecyclerView>(R.id.rvThreeDay)
        days.layoutManager = LinearLayoutManager(context)
        days.adapter = threeDayAdapter
        loadWeather()
    }

    fun updateCity(city: City) {
        requireArguments().putSerializable(KEY_CITY, city)
        header = null
        // Without a view, initViews loads the stored city later.
        if (view != null) loadWeather()
    }

    fun getAddress() = AddressBean(city, header)

    /** An event naming this page's city reads its weather again. */
    fun onCityEvent(event: CityEvent) {
        if (event.name == city.name && view != null) loadWeather()
    }

    private fun loadWeather() {
        val root = requireView()
        // Holds the city of this request; the reply compares it by identity with the current city.
        val city = city
        root.findViewById<TextView>(R.id.tvCity).text = city.name
        root.findViewById<TextView>(R.id.tvTemp).text = "--"
        root.findViewById<TextView>(R.id.tvWeather).text = ""
        root.findViewById<ImageView>(R.id.ivWeather).setImageDrawable(null)
        threeDayAdapter.replaceAll(emptyList())
        // a failed fix names no place to ask about
        if (city.isLocate && city.latitude == 0.0 && city.longitude == 0.0) return
        WeatherHelper().query(city) { weather, error ->
            val view = view
            // Drops a reply whose view has been destroyed or whose city updateCity has since
            // replaced, so a late reply cannot paint the wrong city.
            if (view == null || this.city !== city) return@query
            if (weather == null) {
                LogUtils.e(this, "weather of $city: $error")
                view.findViewById<TextView>(R.id.tvWeather).setText(R.string.weather_failed)
                return@query
            }
            header = weather.header
            view.findViewById<TextView>(R.id.tvTemp).text = "${weather.header.currTemp}℃"
            view.findViewById<TextView>(R.id.tvWeather).text = weather.header.weather.weather
            view.findViewById<ImageView>(R.id.ivWeather).setImageResource(weather.header.weather.iconRes)
            threeDayAdapter.replaceAll(weather.days)
        }
    }

    companion object {
        private const val KEY_CITY = "city"

        /**
         * Stores the city in the arguments, where the city getter and updateCity read and write
         * it.
         */
        fun newInstance(city: City) = WeatherFragment().apply {
            arguments = Bundle().apply { putSerializable(KEY_CITY, city) }
        }
    }
}

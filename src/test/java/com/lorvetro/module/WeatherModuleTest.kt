/*
 * Runs the weather screens against a local WeatherServer whose base URL is stored under
 * WeatherHelper.BASE_URL_KEY before each test. Saved cities are seeded as JSON under
 * weather_cities and come back as WeatherFragment pages in WeatherActivity. The city list and the
 * search screen are opened from the intents the weather screen fires, and the checks then show
 * their changes on the weather pages that are still open. Each activity's controller is kept and
 * torn down after the test, and server results are awaited through waitFor, which idles the main
 * looper between real sleeps.
 */
package com.lorvetro.module

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.google.gson.Gson
import com.lorvetro.module.adapter.AddressAdapter
import com.lorvetro.module.ui.activity.AddressActivity
import com.lorvetro.module.ui.activity.SearchCityActivity
import com.lorvetro.module.ui.activity.WeatherActivity
import com.lorvetro.module.ui.fragment.WeatherFragment
import event.CityEvent
import helper.WeatherHelper
import kotlinx.android.synthetic.main.activity_search_city.*
import kotlinx.android.synthetic.main.activity_weather.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import prefs.PreferenceStore
import server.WeatherServer
import util.LocationHelper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeatherModuleTest {
    /**
     * Started fresh in startServer for each test and stopped again in stop.
     */
    private lateinit var server: WeatherServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startServer() {
        server = WeatherServer.start()
        PreferenceStore.getInstance().putString(WeatherHelper.BASE_URL_KEY, server.baseUrl())
    }

    @After
    fun stop() {
        // Each controller goes through pause, stop and destroy before the server is stopped.
        controllers.forEach { it.pause().stop().destroy() } // leaves the bus
        server.stop()
    }

    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get().also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: () -> Boolean) {
        // Makes up to 251 checks 20 ms apart, about 5 s in all, and idles the main looper before
        // each one so that posted results are applied.
        for (i in 0..250) {
            idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("never happened")
    }

    private fun weather(vararg saved: String): WeatherActivity {
        // Each saved city is a City with only a name and "0" set, stored before the activity
        // opens.
        PreferenceStore.getInstance().putString("weather_cities", Gson().toJson(saved.map { City(null, it, null, null, "0") }))
        return open(WeatherActivity::class.java)
    }

    /**
     * Every page in the pager adapter is a WeatherFragment, listed in page order.
     */
    private fun WeatherActivity.pages() = mAdapter.fragments.map { it as WeatherFragment }
    private fun WeatherActivity.text(page: Int, id: Int) = pages()[page].requireView().findViewById<TextView>(id).text.toString()
    private fun WeatherActivity.names() = pages().map { it.getAddress().city.name }

    @Test
    fun savedCitiesComeBackAsPagesWithTheirWeather() {
        val activity = weather("北京", "London")
        assertEquals(listOf("北京", "London"), activity.names())
        assertEquals(2, activity.radioGroup.childCount)
        // The temperatures are the ones the server returns for each city.
        waitFor { activity.text(1, R.id.tvTemp) == "7℃" }
        assertEquals("3℃", activity.text(0, R.id.tvTemp))
        assertEquals("Sunny", activity.text(0, R.id.tvWeather))
        val days = activity.pages()[0].requireView().findViewById<RecyclerView>(R.id.rvThreeDay)
        assertEquals(3, days.adapter!!.itemCount)
        activity.viewPager.setCurrentItem(1, false)
        idle()
        // The radio buttons follow the pager.
        assertTrue((activity.radioGroup.getChildAt(1) as RadioButton).isChecked)
        // a speech that the engine finished leaves the pages as they are
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).utteranceProgressListener.onDone("weather")
        assertEquals(listOf("北京", "London"), activity.names())
    }

    @Test
    fun locationFixBecomesTheFirstPage() {
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions and an enabled GPS provider let the screen locate with no
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val activity = weather()
        // Reads the private locator field to reach its geocoder's shadow.
        val locator = WeatherActivity::class.java.getDeclaredField("locator").apply { isAccessible = true }.get(activity)
        shadowOf((locator as LocationHelper).geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply {
            locality = "上海"; subLocality = "黄浦区"; thoroughfare = "南京东路"
        }))
        // The first fix, at 0, 0, leaves a single page labelled with the location-failure text.
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 0.0; longitude = 0.0 })
        waitFor { activity.pages().size == 1 }
        assertEquals("定位失败", activity.text(0, R.id.tvCity))
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 31.2; longitude = 121.5; elapsedRealtimeNanos = 5_000_000_000 // a later fix
        })
        waitFor { activity.text(0, R.id.tvTemp) == "11℃" }
        // The page name joins subLocality and thoroughfare with a space, leaving out locality, and
        // the page is marked as located.
        assertEquals(listOf("黄浦区 南京东路"), activity.names())
        assertTrue(activity.pages()[0].getAddress().city.isLocate)
    }

    @Test
    fun tenPagesAtMost() {
        val activity = weather("北京", "上海", "广州", "深圳", "杭州", "成都", "武汉", "西安", "南京", "重庆")
        // An eleventh city posted on the bus is refused, and the maximum-cities toast is shown.
        EventBus.getDefault().post(CityEvent(City(null, "长沙", null, null, "0")))
        assertEquals(10, activity.pages().size)
        assertEquals(activity.getString(R.string.max_city_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cityListShowsDeletesAndReturnsToPages() {
        val weather = weather("北京", "上海", "广州")
        // The list opens only after every page has its header, so the rows have temperatures to
        // show.
        waitFor { weather.pages().all { it.getAddress().header != null } }
        weather.ivAddress.performClick()
        val list = open(AddressActivity::class.java, shadowOf(weather).nextStartedActivity)
        val rows = list.findViewById<RecyclerView>(R.id.rv_address)
        // Views of holders at adapter positions, where row 1 is the second saved city.
        fun row(i: Int) = rows.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("11℃", row(1).findViewById<TextView>(R.id.B).text.toString())
        // Button h deletes the row: the open weather screen drops that page and its radio button,
        // and the stored list loses the city.
        row(1).findViewById<View>(R.id.h).performClick()
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("北京", "广州"), weather.names())
        assertEquals(2, weather.radioGroup.childCount)
        assertTrue(PreferenceStore.getInstance().getString("weather_cities").let { "广州" in it && "上海" !in it })
        idle()
        // Button l closes the list and turns the weather screen to that row's page.
        row(1).findViewById<View>(R.id.l).performClick()
        assertTrue(list.isFinishing)
        assertEquals(1, weather.viewPager.currentItem)
        // Child 3 of the action bar is its add button, and a tap on either one starts the search
        // screen.
        for (add in listOf(list.findViewById(R.id.fab), list.findViewById<ViewGroup>(R.id.actionbar).getChildAt(3))) {
            add.performClick() // the floating button and the title bar's add button
            assertEquals(SearchCityActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun aFailedLocationTakesARowWithNothingOfTheCityBefore() {
        // One row with a header of 3 and sunny weather, and one failed-location row with no
        // header.
        val beijing = AddressBean(City(null, "北京", null, null, "0"), AddressBean.Header(3, WeatherHelper.weatherOf("sunny")))
        val failed = AddressBean(City(null, "定位失败", null, null, "0").apply { isLocate = true }, null)
        val list = open(AddressActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddressActivity::class.java)
            .putExtra("addresses", arrayListOf(beijing, failed)))
        val rows = list.findViewById<RecyclerView>(R.id.rv_address)
        val row = rows.findViewHolderForAdapterPosition(0) as BaseViewHolder
        assertEquals("3℃", row.getView<TextView>(R.id.B).text.toString())
        (rows.adapter as AddressAdapter).bindViewHolder(row, 1) // the row is recycled
        // Rebinding the same holder to row 1 clears the temperature left over from row 0.
        assertEquals("定位失败", row.getView<TextView>(R.id.y).text.toString())
        assertEquals("", row.getView<TextView>(R.id.B).text.toString())
        row.getView<View>(R.id.h).performClick()
        row.getView<View>(R.id.l).performClick()
        // Neither button acts on the failed row: no toast appears and the list stays open.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(list.isFinishing)
    }

    /**
     * Opens search with an empty list of addresses.
     */
    private fun search(weather: WeatherActivity) = open(SearchCityActivity::class.java,
        Intent(weather, SearchCityActivity::class.java).putExtra("addresses", ArrayList<AddressBean>()))

    /**
     * Under zh-rCN a single character is enough to match, and each result reads province, dash,
     * city.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    fun chineseSearchFindsCitiesAndOpensTheChosenPage() {
        val weather = weather("北京")
        val search = search(weather)
        assertEquals(View.VISIBLE, search.rv_hot.visibility)
        search.et_search.setText("杭")
        idle()
        assertEquals(View.VISIBLE, search.rv_search.visibility)
        assertEquals(listOf("浙江 - 杭州"), (0 until search.rv_search.childCount).map { (search.rv_search.getChildAt(it) as TextView).text.toString() })
        search.iv_clear.performClick()
        assertEquals("", search.et_search.text.toString())
        assertEquals(View.VISIBLE, search.rv_hot.visibility)
        assertEquals(View.GONE, search.rv_search.visibility)
        // Hot entry 1 adds its city as a new page after the saved one and turns to that page.
        search.rv_hot.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(WeatherActivity::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        assertEquals(listOf("北京", "上海"), weather.names())
        assertEquals(1, weather.viewPager.currentItem)
        waitFor { weather.text(1, R.id.tvTemp) == "11℃" }
        assertEquals("多云", weather.text(1, R.id.tvWeather))
    }

    @Test
    fun otherLanguagesSearchTheGlobalListAsTypedAndAnUnknownCityShowsTheError() {
        // The server has no weather for Atlantis, so its page ends up showing "--" and the failure
        // text.
        val weather = weather("London", "Atlantis")
        val search = search(weather)
        fun rows() = (0 until search.rv_search.childCount).map { (search.rv_search.getChildAt(it) as TextView).text.toString() }
        val both = listOf("Beijing - Beijing", "Berlin - Berlin")
        // Appending letters narrows the matches: b and be match both cities, and ber matches only
        // Berlin.
        for ((letter, shown) in listOf("b" to both, "e" to both, "r" to listOf("Berlin - Berlin"))) {
            search.et_search.append(letter)
            idle()
            assertEquals(shown, rows())
        }
        // The chosen city is added after the saved ones, as page 2.
        search.rv_search.getChildAt(0).performClick()
        assertEquals(listOf("London", "Atlantis", "Berlin"), weather.names())
        waitFor { weather.text(2, R.id.tvTemp) == "1℃" && weather.text(1, R.id.tvTemp) == "--" }
        assertEquals("Snow", weather.text(2, R.id.tvWeather))
        assertEquals(3, weather.pages()[2].requireView().findViewById<RecyclerView>(R.id.rvThreeDay).adapter!!.itemCount)
        assertEquals(weather.getString(R.string.weather_failed), weather.text(1, R.id.tvWeather))
        weather.ivAddress.performClick()
        val list = open(AddressActivity::class.java, shadowOf(weather).nextStartedActivity)
        // In the city list Berlin is row 2 and shows 1℃.
        val berlin = list.findViewById<RecyclerView>(R.id.rv_address).findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("1℃", berlin.findViewById<TextView>(R.id.B).text.toString())
    }
}

/*
 * Shows one weather page per saved city in a swipeable pager, with a row of radio buttons as page
 * indicators, and saves that list as JSON in preferences. On start, initView reads the saved
 * cities and builds each page through update. It then empties the loaded list, so that from then
 * on indexOfCity matches cities against the live pages instead of treating each one as new. City
 * events from the bus and location callbacks flow into update or delete, which keep the indicator
 * row, the adapter's fragment list and the saved JSON in step by position. A speech engine is set
 * up at the end of initView and released in onDestroy.
 */
package com.lorvetro.module.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.elmemex.base.baseclass.BaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.umeng.analytics.MobclickAgent
import com.lorvetro.module.R
import com.lorvetro.module.other.BaseFragment
import com.lorvetro.module.ui.fragment.WeatherFragment
import com.lorvetro.module.base.BaseFragmentPagerAdapter
import event.CityEvent
import helper.WeatherHelper
import kotlinx.android.synthetic.main.activity_weather.*
import language.LanguageUtils
import location.MapLocation
import tts.SpeechMode
import tts.TtsError
import tts.TtsListener
import tts.TtsSpeaker
import ttslog.TtsLog
import util.ActivityNav
import util.DensityUtil
import utils.JsonUtils
import util.LocationHelper
import util.LogUtils
import util.ToastUtils
import prefs.PreferenceStore

class WeatherActivity : BaseActivity(), LocationHelper.OnLocationListener {
    lateinit var mAdapter: BaseFragmentPagerAdapter
    private var locator: LocationHelper? = null
    /**
     * Holds the saved cities only while initView restores them; afterwards it is an empty list,
     * and both indexOfCity and onLocationChanged branch on whether it is empty.
     */
    private lateinit var cities: List<City>
    /**
     * Backing list for the adapter; index i here matches child i of radioGroup.
     */
    private val fragments = ArrayList<BaseFragment>()
    lateinit var speaker: TtsSpeaker
        private set
    private var pendingText: String? = null
    private var ttsFinished = false
    private var speaking = false

    /**
     * Reads the array stored under CITIES_KEY, defaulting to "[]" so a first run gives an empty
     * list; a null parse result also gives an empty list.
     */
    private fun loadCities(): MutableList<City> {
        val cityJson = PreferenceStore.getInstance().getString(CITIES_KEY, "[]")
        val citys = JsonUtils.fromJson(cityJson, Array<City>::class.java)
        val list = ArrayList<City>()
        citys?.forEach { list.add(it) }
        return list
    }

    /**
     * Only onSpeechStart and onSpeechFinish change state, by toggling speaking; errors are only
     * logged, and the other callbacks do nothing.
     */
    private fun initSpeaker() {
        TtsLog.setPrintable(true)
        speaker = TtsSpeaker.getInstance()
        speaker.setContext(this)
        speaker.setListener(object : TtsListener {
            override fun onSpeechStart(s: String?) {
                speaking = true
            }

            override fun onSynthesizeDataArrived(utteranceId: String?, audio: ByteArray?, progress: Int) {
            }

            override fun onSynthesizeFinish(utteranceId: String?) {
            }

            override fun onSynthesizeStart(utteranceId: String?) {
            }

            override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
            }

            override fun onSpeechFinish(s: String?) {
                // With no pending text the event names no page, so no page reloads.
                EventBus.getDefault().post(CityEvent(pendingText, true))
                speaking = false
                ttsFinished = false
                LogUtils.log("onSpeechFinish event==$s" + " fragments==" + mAdapter.fragments)
            }

            override fun onError(utteranceId: String?, error: TtsError?) {
                LogUtils.log("Tts onError utteranceId==$utteranceId ,error==$error")
            }
        })
        speaker.setAppId("YOUR_APP_ID")
        speaker.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY")
        speaker.auth(SpeechMode.ONLINE)
        speaker.setParam(TtsSpeaker.PARAM_VOICE, "0")
        speaker.init(SpeechMode.ONLINE)
    }

    /**
     * Returns the page position of a city, or -1 for "not shown". With no pages it is -1. A
     * located city maps to page 0, and any other city maps to the first page whose address city
     * name equals its affiliation. For example, with pages [located, X], a city whose affiliation
     * is X gives 1.
     */
    private fun indexOfCity(city: City): Int {
        // 初始加载城市时都按新城市添加
        if (cities.isNotEmpty()) return -1
        val addrs = getAddresses()
        if (addrs.isEmpty()) return -1
        if (city.isLocate) return 0
        for (i in addrs.indices) {
            if (addrs[i].city?.name == city.affiliation) return i
        }
        return -1
    }

    private fun handleCity(address: String) {
    }

    /**
     * Starts location only if both permissions are already granted; nothing requests them here, so
     * without them no fix arrives through this path.
     */
    private fun startLocatePermissionCheck() {
        if (XXPermissions.isGranted(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            locator?.startLocation()
        }
    }

    /**
     * 保存城市列表到本地。
     */
    private fun saveCities() {
        // Saves each page's city in page order, so loadCities restores the pages in the same order
        // on the next start.
        PreferenceStore.getInstance().putString(CITIES_KEY, Gson().toJson(getCities()))
    }

    /**
     * If the city is not found, the views are left alone, but the list is still saved again.
     */
    private fun delete(city: City) {
        val position = indexOfCity(city)
        if (position != -1) {
            if (viewPager.currentItem == position) {
                viewPager.currentItem = 0
            }
            LogUtils.log("delete city==$city")
            // Removes the indicator and the fragment at the same index, keeping the two lists
            // aligned for onPageScrolled.
            radioGroup.removeViewAt(position)
            mAdapter.removeFragmentAt(position)
        }
        saveCities()
    }

    /**
     * A new city gets a page and an indicator appended at the end; a known city has its page
     * refreshed in place. Either way, the pager jumps to that page and the list is saved.
     */
    private fun update(city: City) {
        var position = indexOfCity(city)
        if (position == -1) {
            LogUtils.log("update 当前城市${city}  不存在数据库")
            // The check is size > 9, so a 10th page is still added and the 11th is refused: with
            // 10 pages, the toast shows and the pager returns to page 0.
            if (mAdapter.fragments.size > 9) {
                ToastUtils.getInstance(this).show(R.string.max_city_tip)
                viewPager.currentItem = 0
                return
            }
            val radioButton = RadioButton(this)
            radioButton.buttonDrawable = null
            val drawable =
                resources.getDrawable(if (mAdapter.fragments.isEmpty()) R.drawable.ic_indicator_locate else R.drawable.ic_indicator_normal)
            radioButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            val layoutParams = RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(DensityUtil.dp2px(this, 8f), 0, 0, 0)
            radioGroup.addView(radioButton, layoutParams)
            mAdapter.addFragment(WeatherFragment.newInstance(city))
            // After an append the new page is last; for example, with 2 existing pages the size
            // becomes 3 and the position is 2.
            position = mAdapter.fragments.size - 1
            viewPager.setCurrentItem(position, false)
        } else {
            LogUtils.log("update 当前城市存在，更新天气")
            (mAdapter.fragments[position] as WeatherFragment).updateCity(city)
            viewPager.setCurrentItem(position, false)
        }
        saveCities()
    }

    /**
     * 获取当前城市列表
     * @return MutableList<AddressBean>
     */
    private fun getAddresses(): MutableList<AddressBean> {
        // One entry per page, in page order, so list index equals pager position, which
        // indexOfCity relies on.
        val addresses = ArrayList<AddressBean>()
        mAdapter.fragments.forEach {
            val fragment = it as WeatherFragment
            addresses.add(fragment.getAddress())
        }
        return addresses
    }

    /**
     * 获取当前城市列表
     * @return MutableList<City?>
     */
    private fun getCities(): MutableList<City?> {
        val cities = ArrayList<City?>()
        mAdapter.fragments.forEach {
            val fragment = it as WeatherFragment
            // A null city is kept so positions still line up; initView skips such nulls when
            // restoring.
            cities.add(fragment.getAddress().city)
        }
        LogUtils.log("getAllCities() cities==$cities")
        return cities
    }

    fun setTopAlpha(alpha: Float) {
        rlAd.alpha = alpha
    }

    /**
     * Unlike startLocatePermissionCheck, this does not check permissions first.
     */
    fun startLocate() {
        if (locator != null) {
            locator!!.startLocation()
        }
    }

    /**
     * Calls each page directly with a non-delete event for curCity, instead of posting on the bus.
     */
    fun updateAllFragments(curCity: String) {
        mAdapter.fragments.forEach {
            (it as WeatherFragment).onCityEvent(CityEvent(curCity, false))
        }
    }

    /** A city chosen in the search or the city list opens or updates its page; a deleted one leaves. */
    @Subscribe
    fun onCityEvent(event: CityEvent) {
        // Events that carry no city are dropped.
        val city = event.city ?: return
        if (event.isDelete) delete(city) else update(city)
    }

    override fun getLayoutId(): Int = R.layout.activity_weather

    override fun initView() {
        // API 24 and later read the first entry of the locale list; older versions read the single
        // locale field.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0].language
        } else {
            resources.configuration.locale.language

        }
        // Any Chinese variant selects simplified Chinese; every other language selects US English.
        if (language.startsWith("zh")) {
            LanguageUtils.setLanguage(Language.zh_CN)
        } else {
            LanguageUtils.setLanguage(Language.en_US)
        }
        // Unregistered in onDestroy; events posted before this point are not received.
        EventBus.getDefault().register(this)
        locator = LocationHelper(this, this)
        val adHeight = rlAd.height
        WeatherHelper()
        cities = loadCities()
        LogUtils.log("initView mCities==$cities")
        // The adapter must exist before the restore loop, because update reads mAdapter.
        mAdapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.setAdapter(mAdapter)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                (radioGroup.getChildAt(position) as RadioButton).setChecked(true)
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // With at most 10 pages, keeping up to 10 pages on each side alive means no page is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(10)
        ivBack.setOnClickListener { onBackPressed() }
        ivAddress.setOnClickListener {
            ActivityNav.open(
                this, AddressActivity::class.java, Bundle().apply {
                    // The list is copied into an ArrayList because putSerializable needs a
                    // Serializable.
                    putSerializable("addresses", ArrayList(getAddresses()))
                }
            )
        }
        for (city in cities) {
            if (city != null) {
                update(city)
            }
        }
        // After this, indexOfCity matches against the pages, and onLocationChanged always takes
        // its update branch.
        cities = ArrayList()
        // 开启定位服务
        startLocatePermissionCheck()
        initSpeaker()
        // Each restored update moved to the newest page, so this returns to the first page.
        viewPager.setCurrentItem(0, false)
    }

    /**
     * The speaker is stopped and then released, and location updates stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        locator?.stopLocation()
        speaker.stop()
        speaker.release()
    }

    override fun onPause() {
        super.onPause()
        // Analytics pause and resume are paired with the lifecycle.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * A fix counts as failed if either coordinate is exactly 0.0; for example, latitude 0.0 with
     * any longitude. Both name and affiliation become "district street".
     */
    override fun onLocationChanged(aMapLocation: MapLocation) {
        var locatedCity = City()
        if (aMapLocation.latitude != 0.0 && aMapLocation.longitude != 0.0) {
            locatedCity.longitude = aMapLocation.longitude
            locatedCity.latitude = aMapLocation.latitude
            locatedCity.name = aMapLocation.district + " " + aMapLocation.street
            locatedCity.affiliation = aMapLocation.district + " " + aMapLocation.street
            LogUtils.log("定位回调监听 aMapLocation==$aMapLocation")
            LogUtils.log(
                "name==${locatedCity.name},affiliation==${locatedCity.affiliation}"
            )
            val address = aMapLocation.city
            handleCity(address)
            // Updates stop after the first valid fix; after a failure they keep running.
            locator?.stopLocation()
        } else {
            LogUtils.log("name==定位失败，aMapLocation==$aMapLocation")
            locatedCity.name = "定位失败"
            locatedCity.affiliation = "定位失败"
        }
        // The city is marked as located even after a failure, so it still resolves to page 0 in
        // update, or becomes the first page when no page exists.
        locatedCity.isLocate = true
        if (cities.isEmpty()) {
            LogUtils.log("locate() mCities isEmpty")
            update(locatedCity)
        } else {
            LogUtils.log("locate() updateLocateWeather locatedCity==$locatedCity")
            (mAdapter.fragments[0] as WeatherFragment).updateCity(locatedCity)
            saveCities()
        }
        // Tells the pager to refresh after page 0 was added or changed.
        mAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val CITIES_KEY = "weather_cities"
    }
}

/*
 * Lets the user pick a city by typing a keyword or tapping a hot city, then opens the weather
 * screen for it. Under zh_CN, search goes through CityManager and a tap is resolved by the
 * presenter, whose showCities callback opens the weather screen. Other languages scan a bundled
 * CSV of global cities and open the weather screen directly with that row's coordinates. Text
 * changes decide which list is visible: a non-empty keyword shows search results, and an empty one
 * brings back the hot list.
 */
package com.lorvetro.module.ui.activity

import com.lorvetro.module.adapter.HotCityAdapter
import com.lorvetro.module.adapter.SearchCityAdapter
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.gyf.immersionbar.ImmersionBar
import com.lorvetro.module.CityManager
import com.lorvetro.module.R
import com.lorvetro.module.other.BaseMvpActivity
import data.HotCityData
import event.CityEvent
import kotlinx.android.synthetic.main.activity_search_city.*
import language.LanguageUtils
import org.greenrobot.eventbus.EventBus
import presenter.CityPresenter
import presenter.CityView
import java.util.ArrayList
import java.util.Scanner

class SearchCityActivity : BaseMvpActivity<CityPresenter>(), CityView {

    override fun getLayoutId(): Int {
        return R.layout.activity_search_city
    }

    override fun createPresenter() = CityPresenter()

    private lateinit var searchCityAdapter: SearchCityAdapter
    private lateinit var hotCityAdapter: HotCityAdapter

    /**
     * Holds the latest text from the watcher so the keyboard search action can rerun the same
     * query.
     */
    private var keyword: String? = null

    private lateinit var cityManager: CityManager

    override fun initViews() {
        // The hot-city grid only applies to zh_CN, so it is hidden for every other language.
        if(LanguageUtils.currentLanguage() != Language.zh_CN) {
            ll_hot.visibility = View.GONE
        }
        ImmersionBar.with(this).statusBarColorInt(resources.getColor(R.color.colorPrimary)).init()
        ImmersionBar.setTitleBar(this, rl_top)
        cityManager = CityManager(this)

        val addresses = intent.getSerializableExtra("addresses") as List<AddressBean>

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // A search runs on every keystroke, and for non-zh_CN that means a full CSV scan each
            // time.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                keyword = s.toString()
                if (!TextUtils.isEmpty(keyword)) {
                    iv_clear.visibility = View.VISIBLE
                    tv_hot_title.visibility = View.INVISIBLE
                    rv_hot.visibility = View.INVISIBLE
                    rv_search.visibility = View.VISIBLE
                    searchCities(keyword!!)
                } else {
                    iv_clear.visibility = View.GONE
                    // Stale results are dropped here so they do not reappear the next time
                    // rv_search is shown.
                    searchCityAdapter.data.clear()
                    searchCityAdapter.notifyDataSetChanged()
                    tv_hot_title.visibility = View.VISIBLE
                    iv_clear.visibility = View.GONE
                    // The hot grid comes back only for zh_CN, which matches the check at the top
                    // of initViews.
                    if(LanguageUtils.currentLanguage() == Language.zh_CN) {
                        rv_hot.visibility = View.VISIBLE
                    }
                    rv_search.visibility = View.GONE
                }
            }
        })

        // Returning false leaves the editor's default action handling in place after the search
        // runs.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(keyword)) {
                    searchCities(keyword!!)
                }
            }
            return@setOnEditorActionListener false
        }
        iv_back.setOnClickListener {
            onBackPressed()
        }
        // The hot cities are laid out in four vertical columns.
        rv_hot.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        hotCityAdapter = HotCityAdapter(HotCityData.getHotCities())
        // Both adapters are assigned after the text watcher is attached, and the watcher relies on
        // them being set before any text arrives.
        searchCityAdapter = SearchCityAdapter(ArrayList())
        rv_hot.adapter = hotCityAdapter

        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        searchCityAdapter.bindToRecyclerView(rv_search)

        hotCityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.data[position] as City
            presenter.queryCity(city)
        }

        searchCityAdapter.setOnItemClickListener { adapter, view, position ->
            val city = adapter.data[position] as City
            if (LanguageUtils.currentLanguage() == Language.zh_CN) {
                presenter.queryCity(city)
            } else if (city.latitude != 0.0 && city.longitude != 0.0) {
                openWeatherFor(city)
            }
        }

        iv_clear.setOnClickListener {
            et_search.setText("")
        }
        hideKeyboard()
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_search.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * Clearing first keeps results from piling up across keystrokes.
     */
    private fun searchCities(keyword: String) {
        searchCityAdapter.data.clear()
        if (LanguageUtils.currentLanguage() == Language.zh_CN) {
            searchCityAdapter.setNewData(cityManager.search(keyword))
        } else {
            // Columns used: 0 is passed to City as-is, 1 is the English city name, 2 is the
            // province, 4 is latitude and 5 is longitude. Column 3 is not read.
            val inputStream = resources.assets.open("globalcities.csv")
            val scanner = Scanner(inputStream)
            while (scanner.hasNextLine()) {
                val line = scanner.nextLine()
                val fields = line.split(',')
                val cityEnName = fields[1]
                val provinceName = fields[2]
                // The match is a case-insensitive substring test on the city or province name, so
                // "par" matches "Paris".
                if (cityEnName.toLowerCase().contains(keyword.toLowerCase()) || provinceName.toLowerCase().contains(
                        keyword.toLowerCase()
                    )
                ) {
                    val city = City(
                        provinceName, cityEnName, provinceName,
                        fields[0], "0"
                    )
                    city.latitude = fields[4].toDouble()
                    city.longitude = fields[5].toDouble()
                    // Rows are added one at a time as the scan finds them.
                    searchCityAdapter.addData(city)
                }
            }
            scanner.close()
        }
    }

    /**
     * This is the presenter callback after queryCity, and only the first city in the list is used.
     */
    override fun showCities(cities: List<City>) {
        openWeatherFor(cities[0])
    }

    private fun openWeatherFor(city: City) {
        // With CLEAR_TOP and SINGLE_TOP, an existing WeatherActivity in the task is reused and the
        // activities above it are closed, instead of a new instance being started.
        startActivity(Intent(this, WeatherActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // The chosen city reaches the weather screen through this event, not through intent
        // extras.
        EventBus.getDefault().post(CityEvent(city))
    }
}

package presenter

import com.elmemex.base.bean.locate.City
import com.lorvetro.module.CityManager
import com.lorvetro.module.R
import com.lorvetro.module.other.BasePresenter

/** Looks a chosen city up in the city list, so that it goes on with its full record. */
class CityPresenter : BasePresenter<CityManager, CityView>() {
    override fun createModel() = CityManager(context)

    fun queryCity(city: City) {
        // after the screen left, the model is gone and nothing answers
        val found = (model ?: return).search(city.name).filter { it.name == city.name }
        if (found.isEmpty()) {
            view.onError(context.getString(R.string.city_not_found, city.name))
        } else {
            view.showCities(found)
        }
    }
}

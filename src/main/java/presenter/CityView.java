/*
 * The screen side of the city lookup; a view that does not override onError shows the message as a
 * short toast through its own context.
 */
package presenter;

import com.elmemex.base.bean.locate.City;
import com.lorvetro.module.other.BaseView;

import java.util.List;

import util.ToastUtils;

public interface CityView extends BaseView {
    /** The cities found for a choice. */
    void showCities(List<City> cities);

    @Override
    default void onError(String message) {
        ToastUtils.getInstance(getContext()).show(message);
    }
}

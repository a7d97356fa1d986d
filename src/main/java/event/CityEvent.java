package event;

import com.elmemex.base.bean.locate.City;

/**
 * On the bus: a city chosen (its page opens or updates) or deleted (isDelete, its page leaves);
 * or, by name, a page whose weather is to be read again.
 */
public class CityEvent {
    public City city;
    public boolean isDelete;
    public String name;
    public boolean isFinish;

    public CityEvent(City city) {
        this.city = city;
    }

    public CityEvent(String name, boolean isFinish) {
        this.name = name;
        this.isFinish = isFinish;
    }
}

/*
 * Builds the query on the calling thread, then fetches and parses it on one shared background
 * thread and posts the result to the main thread. Callbacks therefore arrive in request order and
 * may touch views. fetch turns a reply other than 200 into an exception that carries the service's
 * error text. parse maps the JSON into a header and daily forecasts, and weatherOf turns each code
 * into words and an icon.
 */
package helper

import android.os.Handler
import android.os.Looper
import app.BaseApplication
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.elmemex.base.bean.locate.WeatherUtilBean
import com.google.gson.JsonParser
import com.lorvetro.module.R
import com.lorvetro.module.ui.activity.Language
import language.LanguageUtils
import prefs.PreferenceStore
import com.elmemex.base.bean.locate.DailyForecast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The weather service's client: asks the service at the "weather_base_url" setting
 * (R.string.weather_base_url until one is stored) for a city's weather, by name, or by
 * coordinates for the located city, and hands the reply to the callback on the main thread.
 */
class WeatherHelper {
    class Weather(val header: AddressBean.Header, val days: List<DailyForecast>)

    /** [callback] gets the weather, or null and the error. */
    fun query(city: City, callback: (Weather?, String?) -> Unit) {
        val context = BaseApplication.getContext()
        /**
         * Read on every query, so a newly stored URL applies to the next call; it must end with a
         * slash, since "weather?" is appended directly.
         */
        val base = PreferenceStore.getInstance().getString(BASE_URL_KEY, context.getString(R.string.weather_base_url))
        /**
         * The located city goes by coordinates; any other city goes by its affiliation, or by its
         * name when that is null, URL-encoded as UTF-8.
         */
        val query = if (city.isLocate) "lat=${city.latitude}&lon=${city.longitude}"
        else "city=" + URLEncoder.encode(city.affiliation ?: city.name, "UTF-8")
        EXECUTOR.execute {
            var weather: Weather? = null
            var error: String? = null
            try {
                weather = parse(fetch(URL(base + "weather?" + query)))
            } catch (e: Exception) {
                // Any failure, from building the URL to parsing, ends here, and the exception's
                // text stands in when it has no message.
                error = e.message ?: e.toString()
            }
            // Exactly one of weather and error is non-null when the callback runs.
            MAIN.post { callback(weather, error) }
        }
    }

    private fun fetch(url: URL): String {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            // Reading responseCode sends the request. For a status other than 200, the error
            // body's "error" field becomes the message, else "HTTP <code>". A body that is not a
            // JSON object makes that parse throw instead.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                val body = connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }
                throw java.io.IOException(body?.let { JsonParser.parseString(it).asJsonObject.get("error")?.asString }
                    ?: "HTTP ${connection.responseCode}")
            }
            return connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect()
        }
    }

    private fun parse(json: String): Weather {
        val reply = JsonParser.parseString(json).asJsonObject
        val zh = LanguageUtils.currentLanguage() == Language.zh_CN
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val days = reply.getAsJsonArray("days").map {
            val day = it.asJsonObject
            val d = date.parse(day.get("date").asString)!!
            // Chinese shows month/day, and other languages put the short English weekday before
            // it; the second field is always the full Chinese weekday name.
            DailyForecast(
                SimpleDateFormat(if (zh) "MM/dd" else "EEE MM/dd", if (zh) Locale.CHINA else Locale.US).format(d),
                SimpleDateFormat("EEEE", Locale.CHINA).format(d),
                day.get("high").asInt, day.get("low").asInt, weatherOf(day.get("code").asString)
            )
        }
        // The reply must carry temp, code and days, or parsing throws and the query reports the
        // error.
        return Weather(AddressBean.Header(reply.get("temp").asInt, weatherOf(reply.get("code").asString)), days)
    }

    companion object {
        const val BASE_URL_KEY = "weather_base_url"
        /**
         * A single thread for all queries, so requests run one after another.
         */
        private val EXECUTOR = Executors.newSingleThreadExecutor()
        private val MAIN = Handler(Looper.getMainLooper())
        private val CODES = mapOf(
            "sunny" to (R.string.weather_sunny to R.drawable.weather_sunny),
            "cloudy" to (R.string.weather_cloudy to R.drawable.weather_cloudy),
            "overcast" to (R.string.weather_overcast to R.drawable.weather_overcast),
            "rain" to (R.string.weather_rain to R.drawable.weather_rain),
            "snow" to (R.string.weather_snow to R.drawable.weather_snow)
        )

        /** The words and icon of a service weather code; an unknown code shows as it is, with no icon. */
        fun weatherOf(code: String): WeatherUtilBean {
            val (text, icon) = CODES[code] ?: return WeatherUtilBean(code, 0)
            // Known codes map to a string and icon pair, and the string is looked up in the
            // application context at call time.
            return WeatherUtilBean(BaseApplication.getContext().getString(text), icon)
        }
    }
}

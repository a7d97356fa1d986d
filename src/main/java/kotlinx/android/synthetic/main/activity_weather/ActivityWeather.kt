// What Kotlin Android Extensions generated for activity_weather (its plugin cannot load on Kotlin 2).
package kotlinx.android.synthetic.main.activity_weather

import android.app.Activity
import android.view.View
import android.widget.RadioGroup
import androidx.viewpager.widget.ViewPager
import com.lorvetro.module.R

val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.rlAd: View get() = findViewById(R.id.rlAd)
val Activity.ivBack: View get() = findViewById(R.id.ivBack)
val Activity.ivAddress: View get() = findViewById(R.id.ivAddress)

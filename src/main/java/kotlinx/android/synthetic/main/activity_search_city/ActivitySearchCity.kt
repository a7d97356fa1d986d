// What Kotlin Android Extensions generated for activity_search_city (its plugin cannot load on Kotlin 2).
package kotlinx.android.synthetic.main.activity_search_city

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lorvetro.module.R

/**
 * Each of these looks its view up again on every read, with no caching, so it works only after
 * setContentView with activity_search_city and searches the view tree each time.
 */
val Activity.rl_top: View get() = findViewById(R.id.rl_top)
val Activity.ll_hot: View get() = findViewById(R.id.ll_hot)
val Activity.tv_hot_title: View get() = findViewById(R.id.tv_hot_title)
/**
 * Typed as EditText so the search text can be read and watched without a cast.
 */
val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.iv_clear: View get() = findViewById(R.id.iv_clear)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.rv_hot: RecyclerView get() = findViewById(R.id.rv_hot)
val Activity.rv_search: RecyclerView get() = findViewById(R.id.rv_search)

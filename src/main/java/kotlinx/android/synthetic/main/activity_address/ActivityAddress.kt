// What Kotlin Android Extensions generated for activity_address (its plugin cannot load on Kotlin 2).
package kotlinx.android.synthetic.main.activity_address

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lorvetro.module.R

val Activity.rv_address: RecyclerView get() = findViewById(R.id.rv_address)
val Activity.fab: View get() = findViewById(R.id.fab)

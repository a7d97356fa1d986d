package permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs [onGranted] once all [permissions] are granted: at once when they already are, otherwise
 * after the user has read [message] and granted them in the system request. Nothing runs when one
 * is denied.
 */
object PermissionHelper {
    private val requests = AtomicInteger()

    fun request(context: Context?, message: String, permissions: Array<String>, onGranted: () -> Unit) {
        val activity = context as ComponentActivity
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                lateinit var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>
                launcher = activity.activityResultRegistry.register(
                    "permission#" + requests.incrementAndGet(),
                    ActivityResultContracts.RequestMultiplePermissions()
                ) { result ->
                    launcher.unregister()
                    if (result.size == permissions.size && result.values.all { it }) onGranted()
                }
                launcher.launch(permissions)
            }
            .show()
    }
}

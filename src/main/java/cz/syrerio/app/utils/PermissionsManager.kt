package cz.syrerio.app.utils

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsManager(
    private val activity: Activity,
    private val permissions: List<String>,
    private val requestCode: Int,
) {

    fun checkPermissions(): Boolean =
        if (isPermissionsGranted() != PackageManager.PERMISSION_GRANTED) {
            requestPermissions()
            false
        } else {
            true
        }

    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
     * permission is granted.
     */
    private fun isPermissionsGranted() =
        permissions.sumBy { ContextCompat.checkSelfPermission(activity, it) }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
    }

    /**
     * requestCode and permissions are not checked, so callers must filter by request code
     * themselves; an empty result, as on a cancelled dialog, counts as not granted.
     */
    fun processPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        if (grantResults.isNotEmpty()) {
            grantResults.sum() == PackageManager.PERMISSION_GRANTED
        } else {
            false
        }
}

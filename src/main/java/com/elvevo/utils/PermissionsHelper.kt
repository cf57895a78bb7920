package com.elvevo.utils

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.support.v4.content.ContextCompat

import com.hjq.permissions.XXPermissions

object PermissionsHelper {

    /** What refreshing the records and contacts needs: the call log, the contacts and the location. */
    private val permissions = arrayOf(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                                      Manifest.permission.ACCESS_FINE_LOCATION)

    fun isHasPermission(context: Context): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun isLocServiceEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /** Asks the user to grant the permissions in the app's settings. */
    fun phonePromptDialog(context: Context) {
        AlertDialog.Builder(context).setTitle("提示").setMessage("请在设置中打开通话记录、通讯录和定位权限。")
            .setPositiveButton("去设置") { _, _ -> XXPermissions.gotoPermissionSettings(context) }
            .setNegativeButton("取消", null).create().show()
    }
}

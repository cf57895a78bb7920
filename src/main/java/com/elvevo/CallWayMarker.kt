/*
 * Places outgoing calls through one of two routes: a direct call via LinphoneHelper, or a callback
 * via PhoneHelper. Either route also writes an outgoing entry to the system call log. init must
 * run first, because ctx is lateinit and the preference store behind setCallWay/getCallWay is
 * created lazily from it. call normalises the number, resolves a display name from contacts, and
 * then dispatches on the stored CallWayType. prepareAty requests runtime permissions with code
 * 11001, and afterPrepareAty reacts to that same code.
 */
package com.elvevo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.support.v4.app.ActivityCompat
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bralevo.R
import com.bralevo.activity.view.myview.MyDialog
import com.bralevo.data.cache.AppCache
import com.bralevo.lib.util.NetworkInfoUtil
import com.elvevo.utils.PhoneHelper
import com.wongxd.module.LinphoneHelper

/**
 *
 * 初始化
 * CallWayMarker.init(ctx, packageId)
 *
 * 拨号
 * CallWayMarker.call(aty, callNum, displayName)
 *
 */

@SuppressLint("StaticFieldLeak")
object CallWayMarker {

    /**
     * Only value is persisted, so the ints must stay distinct and stable for getCallWay to map
     * stored preferences back.
     */
    enum class CallWayType(val value: Int) {
        SMART_DIAL(0), // 智能拨号根据网络状态选择呼叫模式。当前为WI-FI网络时使用双向直拨方式，当前为 GPRS 网络时使用回拨方式。
        DEFAULT_DIRECT(1), // 双向直拨
        DEFAULT_CALLBACK(2), // 回拨
        YOURSELF_CHOICE(3) // 手动选择
    }

    /**
     * Assigned by init as the application context; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var ctx: Context
    /**
     * Prefixed with "_" onto the stripped number to form the direct-call target, e.g. "pkg" and
     * "13800000000" give "pkg_13800000000".
     */
    internal var ntsPackageId = ""

    /**
     * Because it is lazy, ctx is read on first use, so this must not be touched before init.
     */
    private val sp by lazy { ctx.getSharedPreferences("callWay", Context.MODE_PRIVATE) }

    fun setCallWay(way: CallWayType) {
        sp.edit().putInt("CallWayType", way.value).apply()
    }

    fun getCallWay(): CallWayType {
        // When nothing is stored this yields SMART_DIAL; a stored int matching no entry makes
        // first throw NoSuchElementException.
        val i = sp.getInt("CallWayType", CallWayType.SMART_DIAL.value) // 不做容错，未匹配时抛出异常。
        return CallWayType.values().first { it.value == i }
    }


    /**
     *
     * 拨号
     *
     * @param aty
     * @param number 电话号码，长号、短号均可
     * @param name 通讯录显示的姓名避免从通话记录里拿不到真实姓名
     *
     */
    @SuppressLint("SetTextI18n")
    fun call(aty: Activity, number: String, name: String) {

        if (TextUtils.isEmpty(number)) return

        var callNumber = number
        // Local numbers of 7 or 8 characters get the cached area code prefixed; if no area code is
        // cached, a dialog is shown and no call is placed.
        if (callNumber.length < 11 && (callNumber.length == 8 || callNumber.length == 7)) {

            // For example, the 7-digit "1234567" with cached area code "010" becomes "0101234567".
            val areaCode = AppCache.getSingle().areaCode
            if (TextUtils.isEmpty(areaCode)) {
                val view = LayoutInflater.from(aty).inflate(R.layout.textview, null)
                view.findViewById<TextView>(R.id.textv_content).setText(ctx.resources.getString(R.string.contact_dialogmsg))
                myDialog = MyDialog(aty, aty.resources.getString(R.string.contact_dialogtitle), view, View.OnClickListener { myDialog?.dismiss() })
                // Clearing the field on dismiss keeps a closed dialog from staying referenced by
                // this singleton.
                myDialog?.setOnDismissListener { myDialog = null }
                myDialog?.show()
                return
            }

            callNumber = areaCode + callNumber
        }


        // This only warns; the call still proceeds.
        if (!NetworkInfoUtil.isAvailable()) {
            Toast.makeText(aty, "网络不给力啊，去看看网络设置吧。", Toast.LENGTH_SHORT).show()
        }


        var displayName = name
        // The lookup returns the number itself when no contact matches, so an empty name ends up
        // as the number.
        val contactName = getContactNameFromPhoneNum(aty, callNumber)
        if (displayName.isNullOrEmpty() || callNumber == displayName)
            displayName = contactName

        when (getCallWay()) {
            CallWayType.SMART_DIAL -> {
                // Smart dialing uses the direct route on Wi-Fi and the callback route otherwise.
                if (NetworkInfoUtil.isWifi()) doLinphoneCall(aty, callNumber, displayName, null)
                else doBackCall(aty, callNumber, displayName)
            }
            CallWayType.DEFAULT_DIRECT -> {
                doLinphoneCall(aty, callNumber, displayName, null)
            }
            CallWayType.DEFAULT_CALLBACK -> {
                doBackCall(aty, callNumber, displayName)
            }

            CallWayType.YOURSELF_CHOICE -> {
                doChoiceCall(aty, callNumber, displayName)
            }
        }

    }


    @SuppressLint("StaticFieldLeak")
    internal var myDialog: MyDialog? = null

    /**
     * Logs an outgoing call dated now with a fixed duration of 1 second; any failure, such as a
     * missing call-log permission, is printed and ignored.
     */
    internal fun insertCallLog(context: Context, number: String, displayName: String) {
        try {
            val values = ContentValues()
            values.put(CallLog.Calls.CACHED_NAME, displayName)
            values.put(CallLog.Calls.NUMBER, number)
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE)
            values.put(CallLog.Calls.DATE, System.currentTimeMillis())
            values.put(CallLog.Calls.DURATION, 1)
            context.contentResolver.insert(CallLog.Calls.CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the first matching contact's DISPLAY_NAME, or callNum unchanged if no row matches or
     * the query fails.
     */
    fun getContactNameFromPhoneNum(context: Context, callNum: String): String {
        var key: String = callNum

        var orgCallNum = callNum
        // substring(3) drops the first three characters, so "+8613800000000" becomes
        // "13800000000"; the match on Phone.NUMBER is exact, so stored numbers with spaces won't
        // match.
        if (callNum.contains("+86")) {
            orgCallNum = callNum.substring(3, callNum.length)
        }
        try {
            val cursor = context.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", arrayOf(orgCallNum), null)
            if (cursor != null && cursor.moveToFirst()) {
                key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            }
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return key
    }

    @SuppressLint("InflateParams")
    private fun doChoiceCall(context: Context, callNumber: String, displayName: String) {
        // Resolves view ids by name in the app's own package at runtime.
        val id = { resourceName: String ->
            context.applicationContext.resources.getIdentifier(resourceName, "id", context.packageName)
        }

        // layout_call_menu
        val view = LayoutInflater.from(context).inflate(
            context.applicationContext.resources.getIdentifier("layout_call_menu", "layout", context.packageName),
            null)
        // The menu spans the full width and is anchored to the bottom of the activity window.
        val popupWindow = PopupWindow(
            view, LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        popupWindow.isFocusable = true // 设置PopupWindow可获得焦点
        popupWindow.isOutsideTouchable = true
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.update()
        // A transparent background is what lets outside taps and Back dismiss the popup.
        popupWindow.setBackgroundDrawable(context.resources.getDrawable(R.color.transparent))
        // The cast requires context to be an Activity; call always passes its Activity here.
        val window = (context as Activity).window
        popupWindow.showAtLocation(window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        // Each choice dismisses the popup only after starting its call route.
        view.findViewById<View>(R.id.cancel).setOnClickListener { popupWindow.dismiss() }
        view.findViewById<View>(id("direct_call")).setOnClickListener {
            doLinphoneCall(context, callNumber, displayName, null)
            popupWindow.dismiss()
        }
        view.findViewById<View>(id("callback")).setOnClickListener {
            doBackCall(context, callNumber, displayName)
            popupWindow.dismiss()
        }
    }

    /**
     * On Wi-Fi the call starts at once; otherwise a confirmation dialog must be accepted first,
     * and cancelling places no call.
     */
    internal fun doLinphoneCall(context: Context, number: String, displayName: String, photo: Uri?) {


        // Spaces and hyphens are removed for the dial target, e.g. "138-0000 0000" becomes
        // "13800000000", but the call log receives the original number.
        val lpWrapperSuccess = { context: Context, number: String, displayName: String, photo: Uri? ->

            val strippedNumber = if (!number.contains(" ") && !number.contains("-")) number
            else number.replace(" ", "").replace("-", "")

            LinphoneHelper.doVoiceCall(
                context,
                ntsPackageId + "_" + strippedNumber,
                displayName)
            insertCallLog(context, number, displayName)
        }


        if (NetworkInfoUtil.isWifi())
            lpWrapperSuccess(context, number, displayName, photo)

        else {

            AlertDialog.Builder(context).setTitle("提示").setMessage("您正在使用流量拨打电话，每分钟0.2MB流量，确定继续拨打？")
                .setPositiveButton("继续拨打", { dialog, which ->
                    dialog.dismiss()
                    lpWrapperSuccess(context, number, displayName, photo)
                }).setNegativeButton("取消") { dialog, which -> dialog.dismiss() }.create().show()

        }
    }


    /**
     * Strips spaces and hyphens the same way as the direct route before handing off to
     * PhoneHelper, then logs the unstripped callNumber.
     */
    internal fun doBackCall(context: Context, callNumber: String, displayName: String) {

        val number = if (!callNumber.contains(" ") && !callNumber.contains("-"))
            callNumber
        else callNumber.replace(" ", "").replace("-", "")

        PhoneHelper.phone(context, number, displayName)
        insertCallLog(context, callNumber, displayName)
    }

    /**
     * Stores the application context rather than the caller, so the singleton does not hold an
     * Activity.
     */
    fun init(context: Context, packageId: String) {
        ntsPackageId = packageId
        ctx = context.applicationContext
        LinphoneHelper.startService(ctx)
    }


    fun loginLinphone(username: String, password: String, domain: String, audioPort: String) {

        // A domain without a port gets audioPort appended, e.g. "host" and "5060" give
        // "host:5060"; a domain already containing ":" is passed as is.
        LinphoneHelper.login(username, password, if (!domain.contains(":")) "$domain:$audioPort" else domain)
    }

    fun exit(context: Context) {
        LinphoneHelper.stopService(context)
    }


    /**
     * Acts only when CALL_PHONE is not granted. If the rationale flag is set for any of the five
     * permissions, it only shows a toast and requests nothing. Otherwise it requests all five with
     * code 11001.
     */
    private val lpWrapperPermissionCallBack = { activity: Activity ->

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
        ) {// 请求拨号、存储、录音、相机、通讯录权限
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)
            if (showRationale) {
                Toast.makeText(activity, "您已禁止该权限，需要重新开启。", Toast.LENGTH_SHORT).show()
            } else {
                ActivityCompat.requestPermissions(activity,
                                                  arrayOf(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS),
                                                  11001)
            }
        }
    }

    /**
     * Runs the permission check first, then registers the activity with LinphoneHelper.
     */
    fun prepareAty(aty: FragmentActivity) {
        lpWrapperPermissionCallBack(aty)

        LinphoneHelper.setNarrowCallBack(aty)
    }


    /**
     * Only request code 11001, the one used by the permission request, calls openNarrow; grant
     * results are not consulted.
     */
    fun afterPrepareAty(requestCode: Int) {

        when (requestCode) {

            11001 -> LinphoneHelper.openNarrow()

        }
    }

}

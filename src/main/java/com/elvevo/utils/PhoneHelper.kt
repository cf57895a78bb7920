/*
 * Opens CallBackActivity with the name under "call_name" and the number under KEY_PHONENUMBER; if
 * the context is null, nothing starts.
 */
package com.elvevo.utils

import android.content.Context
import android.content.Intent

import com.bralevo.activity.CallBackActivity

object PhoneHelper {
    fun phone(context: Context?, callNumber: String, callName: String) {
       val intent = Intent(context, CallBackActivity::class.java).apply {
            putExtra("call_name", callName)
            putExtra(CallBackActivity.KEY_PHONENUMBER, callNumber)
        }
        context?.startActivity(intent)
    }
}

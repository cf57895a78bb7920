package com.elvevo.utils

import android.content.Context
import android.content.Intent

import com.elvevo.activity.PhoneActivity

object PhoneHelper {
    fun phone(context: Context?, callNumber: String, callName: String) {
       val intent = Intent(context, PhoneActivity::class.java).apply {
            putExtra("call_name", callName)
            putExtra("call_number", callNumber)
        }
        // With a null context the intent is built but no activity is started.
        context?.startActivity(intent)
    }
}

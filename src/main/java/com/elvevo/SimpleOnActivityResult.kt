/*
 * Sends startActivityForResult results to lambdas. A retained fragment stores each callback under
 * a random request code that is not already in use, then launches the intent. When the matching
 * result arrives, it removes that callback and runs it once.
 */
package com.elvevo

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import java.util.Random

class SimpleOnActivityResult {
    /**
     * 回调资产
     */
    class SimpleOnResultFragment : Fragment() {
        /**
         * 回调列表
         */
        private val mCallbacks =  mutableMapOf<Int,(Int, Int, Intent?) -> Unit>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Retaining the instance keeps mCallbacks across configuration changes, so pending
            // callbacks are not lost on rotation.
            retainInstance = true
        }

        /**
         * 暂存回调然后调用startActivityForResult
         */
        fun startForResult(intent: Intent, callback: (Int, Int, Intent?) -> Unit) {
            val requestCode = generateRequestCode()
            mCallbacks[requestCode] = callback
            startActivityForResult(intent, requestCode)
        }

        /**
         * 取出回调，调用
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // Removing the callback means each one fires at most once; results with unknown codes
            // are ignored.
            val function = mCallbacks.remove(requestCode)
            if (function != null) {
                function(requestCode, resultCode, data)
            }
        }

        /**
         * 随机生成一个未被占用的请求码（0..65535）
         */
        private fun generateRequestCode(): Int {
            val random = Random()
            var result: Int
            while (true) {
                // Draws again until it finds a code in 0..65535 that is not pending. For example,
                // if 1234 is already waiting, drawing 1234 repeats the loop.
                result = random.nextInt(65536)
                if (!mCallbacks.containsKey(result)) {
                    break
                }
            }
            return result
        }

    }
}

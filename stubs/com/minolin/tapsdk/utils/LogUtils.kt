// Stand-in for the MinoLin surveys SDK's logger (see MinoLin.kt): it hands on to android.util.Log.
package com.minolin.tapsdk.utils

import android.util.Log

object LogUtils {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}

/*
 * Sends each message to the Android debug log under the fixed tag MyLogger.
 */
package com.dallario.ifeeltherapist.fragments

import android.util.Log

object MyLogger {
    fun print(message: String) {
        Log.d("MyLogger", message)
    }
}

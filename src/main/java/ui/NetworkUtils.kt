package ui

import android.content.Context
import android.net.ConnectivityManager
import com.dallario.ifeeltherapist.App

/** Network state of the device. */
object NetworkUtils {

    /** True when the device has a connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val manager = App.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }
}

package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.Notifications
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences

class MainViewModel : BaseViewModel() {
    val userSource: MutableLiveData<Any> by lazy { MutableLiveData<Any>() }
    /**
     * Same LiveData instance as userSource, so values set through either name reach the same
     * observers.
     */
    val user = userSource

    var notifications: Notifications? = null
    var unreadCount = 0
    var token: String? = null
    var isLoading = false
    var isRefreshing = false
    var isOffline = false
    var preferences = ObfuscatedPreferences(
        App.accessor.applicationContext(),
        "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")
}

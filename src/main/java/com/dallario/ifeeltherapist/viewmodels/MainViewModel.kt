/*
 * Holds the main screen's shared state: a user LiveData, plain mutable fields for notifications,
 * token, status flags, first-time flags and tap count, and a preferences store built from the
 * application context.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.domain.Notifications
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences

class MainViewModel : BaseViewModel() {
    /**
     * user is assigned this same instance, so this lazy initializer runs as soon as the view model
     * is constructed.
     */
    val userSource: MutableLiveData<UserBO> by lazy { MutableLiveData<UserBO>() }
    val user = userSource

    var notifications: Notifications? = null
    var unreadCount = 0
    var token: String? = null
    // Its own setter name, apart from BaseViewModel.setLoading(Boolean)
    @set:JvmName("setIsLoading")
    var isLoading = false
    var isRefreshing = false
    var isOffline = false
    var isFirstTimeBlog = false
    var isFirstTimeAudio = false
    var tapCount = 0
    var keyboardOpen = false
    var preferences = ObfuscatedPreferences(
        App.accessor.applicationContext(),
        "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")
}

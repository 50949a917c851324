/*
 * Exposes one lazily created LiveData, named user, that holds a value of any type.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData

class ScheduledVideocallsActivityViewModel : BaseViewModel() {

    private val _user by lazy { MutableLiveData<Any>() }
    val user: MutableLiveData<Any> = _user
}

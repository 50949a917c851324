/*
 * Keeps a lazily built LiveData that construction forces, so it exists before any use.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData

class ChatActivityViewModel : BaseViewModel(){

    private val userLazy = lazy { MutableLiveData<Any>() }

    init {
        // creates the user LiveData eagerly
        val user = userLazy.value
    }

}

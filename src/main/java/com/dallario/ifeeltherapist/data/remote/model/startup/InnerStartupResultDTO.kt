/*
 * Carries the startup payload: the minimum therapist app version and the available locales, both
 * nullable.
 */
package com.dallario.ifeeltherapist.data.remote.model.startup

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.locale.MyLocaleDTO

/**
 * Gson reads the version from the android_min_ver_therapist key.
 */
@Keep
data class InnerStartupResultDTO(
    // minimum app version
    @SerializedName("android_min_ver_therapist")
    val androidMinVerTherapist: String?,

    // list of languages
    val languages: List<MyLocaleDTO>?
)

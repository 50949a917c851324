/*
 * Holds one onboarding message; Gson maps its section_id key onto sectionId, and every field may
 * be null.
 */
package com.dallario.ifeeltherapist.data.remote.model.survey

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class OnboardMessageDTO(
    val layout: String? = null,
    val body: String? = null,
    @SerializedName("section_id") val sectionId: Int? = null,
)

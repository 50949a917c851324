/*
 * Data model for one achievement. Every field is nullable and defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.achievement

import com.google.gson.annotations.SerializedName

/**
 * Gson fills quote from the JSON key skill.
 */
data class AchievementDTO(
    val id: String? = null,
    val title: String? = null,
    val image: String? = null,
    val description: String? = null,
    @SerializedName("skill")
    val quote: String? = null,
    val category: String? = null,
)

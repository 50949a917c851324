/*
 * Gson target for a podcast entry; two of its fields are read from snake_case JSON keys.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so keys missing from the JSON stay null.
 */
data class PodcastDTO(
    var id: String? = null,
    @SerializedName("background_url")
    var backgroundUrl: String? = null,
    var title: String? = null,
    var audio: String? = null,
    var duration: String? = null,
    @SerializedName("type_of_exercise")
    val type: String? = null,
)

/*
 * Gson model of one pill; the keys background_url, thumbnail_url and type_of_exercise fill the
 * camel-case fields, and every field is nullable.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import com.google.gson.annotations.SerializedName

data class PillDTO(
    var id: String? = null,
    var title: String? = null,
    var active: Boolean? = null,
    @SerializedName("background_url")
    var backgroundUrl: String? = null,
    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null,
    @SerializedName("type_of_exercise")
    var type: String? = null,

    var description: String? = null,
)

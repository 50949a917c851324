/*
 * Gson model of one exercise from the remote API; every field is nullable and starts as null, and
 * ExerciseMapper turns nulls into empty strings.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import com.google.gson.annotations.SerializedName

data class ExerciseDTO(
    var id: String? = null,
    var image: String? = null,
    @SerializedName("type_of_exercise")
    var type: String? = null,

    var lock: Boolean? = null,
    var title: String? = null,
    var description: String? = null,
    var color: String? = null,

    var locale: String? = null,
    @SerializedName("thumbnail")
    var thumbnail: String? = null
)

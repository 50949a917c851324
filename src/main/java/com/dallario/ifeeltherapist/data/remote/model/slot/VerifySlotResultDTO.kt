/*
 * Holds the slot-verification response as Gson parses it, with every field nullable and defaulting
 * to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.slot

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * The snake-case keys id_start and id_end map onto camel-case properties.
 */
@Keep
data class VerifySlotResultDTO(
    val success: Boolean? = null,
    val available: Boolean? = null,
    @SerializedName("id_start") val idStart: Int? = null,
    @SerializedName("id_end") val idEnd: Int? = null,
    val errors: String? = null
)

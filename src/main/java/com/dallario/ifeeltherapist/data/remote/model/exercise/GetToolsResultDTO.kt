/*
 * Top-level tools response: a total count, plus the mixed tool lists read from the JSON key tools.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import com.google.gson.annotations.SerializedName

data class GetToolsResultDTO(
    @SerializedName("total_count")
    val totalCount: Int,
    @SerializedName("tools")
    val exercises: MixedToolsDTO
)

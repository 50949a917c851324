/*
 * Wraps a tools response: a success flag plus the exercise list, which is read from the "tools"
 * key.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ToolsDTO(
    val success: Boolean?,
    @SerializedName("tools")
    val exercises: ArrayList<ExerciseDTO>?
)

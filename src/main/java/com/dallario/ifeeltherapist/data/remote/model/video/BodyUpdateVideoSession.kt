/*
 * Update body whose property names already match the snake_case JSON keys directly.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep

@Keep
data class BodyUpdateVideoSession(
    val validated: Boolean,
    val validated_status: Int,
    val start_time: String,
    val duration: Int
)

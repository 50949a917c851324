/*
 * Request body for finishing a video call, carrying only a status flag.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

@Keep
data class FinishVideoBodyDTO (
    val status: Boolean,
)

/*
 * Wraps a journal list response together with its success flag.
 */
package com.dallario.ifeeltherapist.data.remote.model.journal

import androidx.annotation.Keep

@Keep
data class JournalsDTO(
    val success: Boolean? = null,
    val journeys: List<JournalDTO>? = null
)

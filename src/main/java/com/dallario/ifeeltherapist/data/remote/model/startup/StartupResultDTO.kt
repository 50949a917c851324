/*
 * Wraps the startup payload under a non-null result key.
 */
package com.dallario.ifeeltherapist.data.remote.model.startup

import androidx.annotation.Keep

@Keep
data class StartupResultDTO(
    val result: InnerStartupResultDTO
)

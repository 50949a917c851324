/*
 * Response wrapper that holds a success flag and the list of factor entries.
 */
package com.dallario.ifeeltherapist.data.remote.model.factor

import androidx.annotation.Keep

@Keep
data class FactorsDTO(
    val success: Boolean? = null,
    val factors: List<FactorDTO>? = null,
)

/*
 * Gson shape of one factor; every field is optional and defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.factor

data class FactorDTO(
    val id: String? = null,
    val body: String? = null,
    val category: String? = null,
    val icon: String? = null
)

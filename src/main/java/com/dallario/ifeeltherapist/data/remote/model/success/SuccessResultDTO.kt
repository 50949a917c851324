/*
 * Models a success flag as a nullable Boolean that defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.success

data class SuccessResultDTO(
    val success: Boolean? = null
)

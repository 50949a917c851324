/*
 * Response holding a success flag, a Zoom signature string and error text.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.response

import androidx.annotation.Keep

@Keep
data class GetZoomSignatureResultDTO (
    val success: Boolean? = null,
    val signature: String? = null,
    val errors: String? = null
)

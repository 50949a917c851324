/*
 * Immutable holder for a single signature string.
 */
package com.dallario.ifeeltherapist.domain.videocall

data class GetZoomSignatureBO(
    val signature: String
)

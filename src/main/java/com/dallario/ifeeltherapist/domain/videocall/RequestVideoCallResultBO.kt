/*
 * Pairs a success flag with the non-null video call request data.
 */
package com.dallario.ifeeltherapist.domain.videocall

data class RequestVideoCallResultBO(
    val success: Boolean,
    val videoCall: RequestVideoCallBO
)

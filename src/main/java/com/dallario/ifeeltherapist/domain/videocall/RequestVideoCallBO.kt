/*
 * Immutable video call request data, with all three fields as non-null strings.
 */
package com.dallario.ifeeltherapist.domain.videocall

data class RequestVideoCallBO(
    val zak: String,
    val meetingId: String,
    val userId: String
)

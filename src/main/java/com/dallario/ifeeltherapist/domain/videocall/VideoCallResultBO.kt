/*
 * Pairs a success flag with video call data that may be null.
 */
package com.dallario.ifeeltherapist.domain.videocall

import com.dallario.ifeeltherapist.domain.VideocallBO

data class VideoCallResultBO(
    val success: Boolean,
    val videocall: VideocallBO?
)

/*
 * Holds a video call's status and both its original and its start times, all as strings.
 */
package com.dallario.ifeeltherapist.domain.message

data class VideoCallDataBO(
    val status: String,
    val originalStartTime: String,
    val startTime: String
)

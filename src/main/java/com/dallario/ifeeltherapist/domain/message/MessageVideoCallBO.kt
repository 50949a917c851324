/*
 * Holds a video call's start and end times as strings, plus an integer duration.
 */
package com.dallario.ifeeltherapist.domain.message

data class MessageVideoCallBO(
    val startTime: String ,
    val duration: Int,
    val timeEnd: String
)

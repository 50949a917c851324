/*
 * Pairs a success flag with a list of video events.
 */
package com.dallario.ifeeltherapist.domain

data class VideoEventResultBO(val success: Boolean, val videoEvents: List<VideoEventBO>)

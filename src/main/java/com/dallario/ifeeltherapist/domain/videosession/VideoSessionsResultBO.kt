package com.dallario.ifeeltherapist.domain.videosession

import com.dallario.ifeeltherapist.domain.VideoSessionBO

/**
 * Represents the result of a video session retrieval operation.
 *
 * This data class holds the outcome of a request to fetch video sessions,
 * including whether the operation was successful and a list of video session
 * business objects (BOs).
 *
 * @param success Indicates whether the video sessions were retrieved successfully.
 * @param videoSessions A list of [VideoSessionBO] objects representing the retrieved sessions.
 */
data class VideoSessionsResultBO(
    val success: Boolean,
    val videoSessions: List<VideoSessionBO>
)

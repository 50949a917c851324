/*
 * Converts video-session DTOs from the remote layer into domain objects. Missing text fields
 * become empty strings, and the numeric platform code becomes an enum. The list mapper reuses the
 * single-item mapper and drops every entry that maps to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import com.dallario.ifeeltherapist.domain.VideoSessionBO
import com.dallario.ifeeltherapist.domain.VideoSessionPlatform
import com.dallario.ifeeltherapist.domain.videosession.VideoSessionsResultBO

import app.util.CommonUtils

/**
 * Returns null only when the receiver itself is null. Otherwise an unknown or missing platform
 * code gives a null platform rather than failing.
 */
fun VideoSessionDTO?.toModel(): VideoSessionBO? =
    if (this != null) {
        VideoSessionBO(
            id = this.id.toString(),
            patientId = this.patientId.toString(),
            startTime = this.startTime,
            platform = this.platform.toVideoSessionPlatform(),
            validated = CommonUtils.isTrue(this.validated),
            patientName = this.patientName ?: "",
            conversationId = this.conversationId ?: ""
        )
    } else null

/**
 * A null code or any code outside 1 to 3 gives null, so 4 maps to null.
 */
private fun Int?.toVideoSessionPlatform(): VideoSessionPlatform? {
    return when (this) {
        1 -> VideoSessionPlatform.DALLARIO
        2 -> VideoSessionPlatform.OTHER
        3 -> VideoSessionPlatform.NO_SESSION
        else -> null
    }
}

fun ResultGetVideoSessions.toModel(): VideoSessionsResultBO {
    val success = CommonUtils.isTrue(this.success)
    // A null list becomes empty, and mapNotNull drops null elements because toModel returns null
    // for them.
    val videoSessions = this.videoSessions?.mapNotNull { it.toModel() } ?: emptyList()
    return VideoSessionsResultBO(success, videoSessions)
}

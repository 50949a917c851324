/*
 * Turns the Gson response into domain objects event by event, replacing every null field with 0 or
 * an empty string so callers receive non-null values.
 */
package com.dallario.ifeeltherapist.data.remote.model.videoevent

import com.dallario.ifeeltherapist.domain.VideoEventBO
import com.dallario.ifeeltherapist.domain.VideoEventResultBO

import util.isTrue

fun VideoEventResultDTO.toModel(): VideoEventResultBO {
    // A missing video_events key yields an empty event list rather than null.
    return VideoEventResultBO(
        success = this.success.isTrue(),
        videoEvents = this.videoEvents?.mapNotNull {
            it.toModel()
        } ?: listOf()
    )
}

/**
 * The receiver is nullable because Gson can put null entries in a list despite its non-null
 * element type; such entries return null here and mapNotNull in the caller drops them.
 */
private fun VideoEventDTO?.toModel(): VideoEventBO? {
    return this?.run {
        VideoEventBO(
            idStart = idStart ?: 0,
            idEnd = idEnd ?: 0,
            patientId = patientId ?: 0,
            startTime = startTime ?: "",
            timeEnd = timeEnd ?: "",
            patientName = patientName ?: "",
            typeOfEvent = typeOfEvent ?: "",
            typeOfEventEnum = typeOfEventEnum ?: "",
            status = status.orEmpty()
        )
    }
}

/*
 * Maps video-call response DTOs into domain objects, replacing missing strings with empty ones so
 * the domain types hold non-null text. The result mapper passes its nested call to the nullable
 * VideoCallDTO mapper, so an absent call stays null.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall

import com.dallario.ifeeltherapist.data.remote.model.videocall.response.GetZoomSignatureResultDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.RequestVideoCallResultDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.VideoCallDTO
import com.dallario.ifeeltherapist.data.remote.model.videocall.response.VideoCallResultWithErrorDTO
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallBO
import com.dallario.ifeeltherapist.domain.videocall.VideoCallResultBO

/**
 * Returns null for a null DTO. Otherwise a missing name, start time or status becomes an empty
 * string.
 */
fun VideoCallDTO?.toModel(): VideocallBO? {
    return if (this != null) {
        VideocallBO(
            id = this.id.toString(),
            patientName = this.patientName.orEmpty(),
            startTime = this.startTime.orEmpty(),
            status = this.status.orEmpty(),
        )
    } else null
}

/**
 * A missing zak, meeting id or user id arrives as an empty string, so callers cannot tell absent
 * from blank.
 */
fun RequestVideoCallResultDTO.toModel(): RequestVideoCallBO {
    return RequestVideoCallBO(
        zak = this.zak.orEmpty(),
        meetingId = this.meetingId.orEmpty(),
        userId = this.userId.orEmpty(),
    )
}

fun GetZoomSignatureResultDTO.toModel(): GetZoomSignatureBO {
    return GetZoomSignatureBO(
        signature = this.signature.orEmpty()
    )
}

/**
 * A missing success flag counts as false.
 */
fun VideoCallResultWithErrorDTO.toModel(): VideoCallResultBO {
    return VideoCallResultBO(
        success = this.success ?: false,
        videocall = this.videocall?.let { it.toModel() }
    )
}

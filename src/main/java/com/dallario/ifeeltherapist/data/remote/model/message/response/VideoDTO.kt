/*
 * Wraps the URL of a message's video, read from the video_object key.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

data class VideoDTO(
    val url: String? = null
)

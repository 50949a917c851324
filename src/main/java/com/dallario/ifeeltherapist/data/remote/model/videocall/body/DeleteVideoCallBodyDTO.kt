/*
 * Request body naming the video call to delete by its numeric id.
 */
package com.dallario.ifeeltherapist.data.remote.model.videocall.body

import androidx.annotation.Keep

@Keep
data class DeleteVideoCallBodyDTO (
    val id: Int?
)

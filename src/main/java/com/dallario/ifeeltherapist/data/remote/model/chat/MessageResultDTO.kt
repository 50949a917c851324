/*
 * Result of sending a message: a success flag plus uuid and id, all nullable.
 */
package com.dallario.ifeeltherapist.data.remote.model.chat

import androidx.annotation.Keep

@Keep
data class MessageResultDTO(
    val success: Boolean?,
    val uuid: String?,
    val id: String?
)

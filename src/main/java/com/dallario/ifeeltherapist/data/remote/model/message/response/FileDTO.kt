/*
 * File attachment payload; its optional url is all the mappers read.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

data class FileDTO(
    val url: String? = null
)

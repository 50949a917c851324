/*
 * Audio attachment payload holding only an optional url, null by default.
 */
package com.dallario.ifeeltherapist.data.remote.model.message.response

data class AudioDTO(
    val url: String? = null
)

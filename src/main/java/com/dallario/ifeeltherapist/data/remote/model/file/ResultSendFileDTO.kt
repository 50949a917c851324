/*
 * Holds the upload result as Gson parses it, with every field nullable and null by default.
 */
package com.dallario.ifeeltherapist.data.remote.model.file

import androidx.annotation.Keep

@Keep
data class ResultSendFileDTO(
    val audio: String? = null,
    val uuid: String? = null,
    val video: String? = null,
    val file: String? = null,
    val info: String? = null
)

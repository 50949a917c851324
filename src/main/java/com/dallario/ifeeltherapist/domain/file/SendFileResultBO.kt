/*
 * Groups five string fields, including a uuid, into one value built from a file send.
 */
package com.dallario.ifeeltherapist.domain.file

data class SendFileResultBO(
    val audio: String,
    val uuid: String,
    val video: String,
    val file: String,
    val info: String
)

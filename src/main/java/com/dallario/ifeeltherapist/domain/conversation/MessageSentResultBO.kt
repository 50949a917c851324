/*
 * Reports whether sending a message succeeded, with its uuid and id.
 */
package com.dallario.ifeeltherapist.domain.conversation

data class MessageSentResultBO(
    val success: Boolean,
    val uuid: String,
    val id: String)

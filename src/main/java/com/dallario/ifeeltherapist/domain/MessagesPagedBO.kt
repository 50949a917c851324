/*
 * Pairs one page of messages with its page value.
 */
package com.dallario.ifeeltherapist.domain

data class MessagesPagedBO(
    val messages: List<MessageBO>,
    val page: Int
)

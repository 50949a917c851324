/*
 * Holds a conversation's messages plus a flag for whether support is online.
 */
package com.dallario.ifeeltherapist.domain.conversation

import com.dallario.ifeeltherapist.domain.MessageBO

data class ConversationBO(
    val messages: List<MessageBO>,
    val supportOnline: Boolean)

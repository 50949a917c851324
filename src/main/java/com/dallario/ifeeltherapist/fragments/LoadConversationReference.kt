/*
 * A function-reference object for ChatFragment.loadConversation on a given receiver. Invoking it
 * with a page asks that fragment's view model for the page, so the receiver must be a ChatFragment
 * with channelId set.
 */
package com.dallario.ifeeltherapist.fragments

import kotlin.Unit
import kotlin.jvm.internal.FunctionReferenceImpl

class LoadConversationReference(receiver: Any?) :
        FunctionReferenceImpl(
                1,
                receiver,
                ChatFragment::class.java,
                "loadConversation",
                "loadConversation(I)V",
                0
        ),
        Function1<Int, Any?> {
    override operator fun invoke(p0: Int) {
        val fragment = this.receiver as ChatFragment
        fragment.viewModel.getConversation(fragment.viewModel.channelId!!, p0)
    }
}

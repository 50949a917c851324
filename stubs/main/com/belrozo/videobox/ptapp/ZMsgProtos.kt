// Stand-in for the video SDK host's chat-AI message types that chat/ai receives (the host is not rebuilt).
package com.belrozo.videobox.ptapp

object ZMsgProtos {
    class SentenceCompletionAsyncResult(val text: String = "")

    class SmartReplyPhraseOutput(val phrases: List<String> = emptyList())
}

/*
 * Exposes two @JvmStatic entry points, callable from Java without the object instance; each takes
 * a chat AI result and a listener that may be null.
 */
package chat.ai

import com.belrozo.videobox.ptapp.ZMsgProtos
import us.zoom.zmsg.ptapp.IChatAIUIListener

/**
 * Handlers for chat AI results that do nothing.
 */
object SmartReplyDispatcher {

    @JvmStatic
    fun dispatchSentenceCompletion(
        uiListener: IChatAIUIListener?,
        result: ZMsgProtos.SentenceCompletionAsyncResult,
    ) {
    }

    @JvmStatic
    fun dispatchSmartReplyPhrase(
        uiListener: IChatAIUIListener?,
        output: ZMsgProtos.SmartReplyPhraseOutput?,
    ) {
    }
}

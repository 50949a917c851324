/*
 * Sends deep-link join, approval and invite-link requests through the messenger's deep link
 * manager and reports results to callers through listeners on the shared DeepLinkV2ManagerUI
 * singleton. Each request method first resolves the manager from the provider and returns quietly,
 * without calling the callback, when the messenger or manager is absent. Methods that take a
 * callback register a listener that removes itself from the singleton when it delivers a result.
 * The approval and V2 listeners match responses by request id, while the plain and external-invite
 * listeners react to the first join-request response of any id. The query methods answer false
 * when no messenger is available.
 */
package us.zoom.proguard

import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import us.zoom.zmsg.listener.CallbackResult
import us.zoom.zmsg.ptapp.callback.DeepLinkV2ManagerUI

/**
 * inst supplies the messenger through invoke(), which may return null, and the messenger UI for
 * chat listeners.
 */
class DeepLinkImpl(
    private val inst: MessengerProvider
) : DeepLinkService {
    override fun approveJoinRequest(
        sessionId: String,
        userJid: String,
        serverTime: Long,
        callback: JoinCallback<Int>
    ) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        // The singleton listener holds the callback only weakly, so a caller that is collected
        // before the response arrives simply gets no result.
        val weakCallback = WeakReference(callback)
        // The id is known before the listener exists, so the listener can ignore responses to
        // other requests.
        val requestId: String = deepLinkManager.approveJoinRequest(sessionId, userJid, serverTime)
        DeepLinkV2ManagerUI.getInstance().addListener(
            ApproveJoinListener(requestId, weakCallback)
        )
    }

    override fun resetInviteLink(sessionId: String, timeMS: Long) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        deepLinkManager.sendResetInviteLinkRequest(sessionId, timeMS)
    }

    override fun resetInviteLinkForSession(sessionId: String, timeMS: Long) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        deepLinkManager.sendResetInviteLinkRequest(sessionId, timeMS)
    }

    override fun sendExternalInviteJoinRequest(
        uuid: String,
        sessionId: String,
        linkId: String,
        callback: JoinCallback<Int>
    ) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        val weakCallback = WeakReference(callback)
        // The listener is registered before the request is sent, so it is in place for the
        // response.
        DeepLinkV2ManagerUI.getInstance().addListener(ExternalInviteJoinListener(weakCallback))
        deepLinkManager.sendExternalInviteJoinRequest(uuid, sessionId, linkId)
    }

    override fun sendJoinRequest(sessionId: String, callback: JoinCallback<Int>) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        val weakCallback = WeakReference(callback)
        DeepLinkV2ManagerUI.getInstance().addListener(JoinRequestListener(weakCallback))
        deepLinkManager.sendJoinRequest(sessionId)
    }

    override fun sendJoinRequestV2(
        sessionId: String,
        linkType: Int,
        needSwitchAccount: Boolean,
        callback: JoinV2Callback<Int, Int>
    ) {
        val deepLinkManager =
            inst.invoke()
                ?.deepLinkManager
                ?: return
        // the listener reads the request id once the request has been sent
        val requestIdRef = Ref.ObjectRef<String?>()
        DeepLinkV2ManagerUI.getInstance()
            .addListener(JoinRequestV2Listener(requestIdRef, callback))
        requestIdRef.element = deepLinkManager.sendJoinRequestV2(sessionId, linkType, needSwitchAccount)
    }

    override fun joinMeetingByUrl(link: String?) {
        // Null or empty links return without contacting the meeting service.
        if (StringChecks.isEmptyOrNull(link)) return
        MeetingServiceProvider.getInstance().getMeetingService().joinMeetingByURL(link, true)
    }

    override fun addChatProtListener(sink: ChatProtListener?) {
        inst.getMessengerUI()?.addSinkChatProtListener(sink)
    }

    override fun removeChatProtListener(sink: ChatProtListener?) {
        inst.getMessengerUI()?.removeSinkChatProtListener(sink)
    }

    override fun isDeepLinkAvailable(): Boolean {
        val messenger = inst.invoke() ?: return false
        // Both flags must be set: deep link enabled with phase 3 disabled yields false.
        return messenger.isEnableDeepLinkPhase3 && messenger.isEnableDeepLink
    }

    override fun isConnectionGood(): Boolean =
        inst.invoke()?.isConnectionGood ?: false

    /**
     * Applies the same two-flag check as isDeepLinkAvailable.
     */
    override fun isDeepLinkPhase3Available(): Boolean {
        val messenger = inst.invoke() ?: return false
        return messenger.isEnableDeepLinkPhase3 && messenger.isEnableDeepLink
    }

    override fun isExternalInviteLink(link: String): Boolean {
        // Answers false when the messenger or its deep link manager is missing.
        return inst.invoke()?.deepLinkManager?.isExternalInviteLink(link) ?: false
    }

    /**
     * approvalId is the id returned by approveJoinRequest for this approval.
     */
    class ApproveJoinListener(
        private val approvalId: String,
        private val callbackRef: WeakReference<JoinCallback<Int>>
    ) : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener() {
        override fun onJoinRequestCallback(requestId: String?, errorCode: Int) {
            // Responses for other ids pass through and leave this listener registered for its own.
            if (StringChecks.isSameString(approvalId, requestId)) {
                DeepLinkV2ManagerUI.getInstance().removeListener(this)
                // The server error code is forwarded as the callback value, always paired with
                // CallbackResult.SUCCESS.
                callbackRef.get()?.onCallback(errorCode, CallbackResult.SUCCESS)
            }
        }
    }

    class ExternalInviteJoinListener(
        private val callbackRef: WeakReference<JoinCallback<Int>>
    ) : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener() {

        /**
         * There is no id check, so whichever join-request response arrives first consumes this
         * listener.
         */
        override fun onJoinRequestCallback(requestId: String?, errorCode: Int) {
            DeepLinkV2ManagerUI.getInstance().removeListener(this)
            callbackRef.get()?.onCallback(errorCode, CallbackResult.SUCCESS)
        }
    }

    class JoinRequestListener(
        private val callbackRef: WeakReference<JoinCallback<Int>>
    ) : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener() {
        override fun onJoinRequestCallback(requestId: String?, errorCode: Int) {
            DeepLinkV2ManagerUI.getInstance().removeListener(this)
            callbackRef.get()?.onCallback(errorCode, CallbackResult.SUCCESS)
        }
    }

    /**
     * Unlike the other listeners, this one holds its callback strongly until a matching response
     * removes it.
     */
    class JoinRequestV2Listener(
        private val requestIdRef: Ref.ObjectRef<String?>,
        private val callback: JoinV2Callback<Int, Int>
    ) : DeepLinkV2ManagerUI.DeepLinkV2ManagerUIListener() {
        override fun onJoinRequestV2Callback(
            requestId: String?,
            linkStatusCode: Int,
            promptTipCode: Int
        ) {
            // requestIdRef.element is filled in only after sendJoinRequestV2 returns, so the
            // comparison uses the id of this request.
            if (StringChecks.isSameString(requestId, requestIdRef.element)) {
                DeepLinkV2ManagerUI.getInstance().removeListener(this)
                callback.onCallback(linkStatusCode, promptTipCode, CallbackResult.SUCCESS)
            }
        }
    }
}

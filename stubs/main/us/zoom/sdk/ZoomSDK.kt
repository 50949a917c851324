// Stand-in for the Zoom Meeting SDK entry point (us.zoom.sdk.ZoomSDK), which is not served. Runs no meeting.
package us.zoom.sdk

import android.content.Context

class ZoomSDK private constructor() {
    var isInitialized = false
        private set

    /** The stand-in has no Zoom account login; the app joins or starts without one. */
    val isLoggedIn: Boolean
        get() = false

    val meetingService = MeetingService()
    val inMeetingService = InMeetingService(meetingService)
    val meetingSettingsHelper = MeetingSettingsHelper()

    /** Succeeds when a signature (JWT) is given; the result reaches the listener straight away. */
    fun initialize(context: Context, listener: ZoomSDKInitializeListener, params: ZoomSDKInitParams) {
        isInitialized = !params.jwtToken.isNullOrEmpty()
        listener.onZoomSDKInitializeResult(if (isInitialized) 0 else 1, 0)
    }

    fun addAuthenticationListener(listener: ZoomSDKAuthenticationListener) {}

    companion object {
        private val sdk by lazy { ZoomSDK() }

        @JvmStatic
        fun getInstance(): ZoomSDK = sdk
    }
}

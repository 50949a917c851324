// Stand-in for the Zoom Meeting SDK's listener interfaces (us.zoom.sdk), which are not served.
package us.zoom.sdk

interface ZoomSDKInitializeListener {
    fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int)
    fun onZoomAuthIdentityExpired()
}

interface ZoomSDKAuthenticationListener {
    fun onZoomSDKLoginResult(result: Long)
    fun onZoomSDKLogoutResult(result: Long)
    fun onZoomIdentityExpired()
    fun onZoomAuthIdentityExpired()
    fun onNotificationServiceStatus(status: SDKNotificationServiceStatus)
    fun onNotificationServiceStatus(status: SDKNotificationServiceStatus, error: SDKNotificationServiceError)

    enum class SDKNotificationServiceStatus { SDK_Notification_Service_None, SDK_Notification_Service_Starting, SDK_Notification_Service_Started, SDK_Notification_Service_StartFailed, SDK_Notification_Service_Closed }
}

enum class SDKNotificationServiceError { SDK_Notification_Service_Error_Success, SDK_Notification_Service_Error_Unknown }

interface MeetingServiceListener {
    fun onMeetingStatusChanged(meetingStatus: MeetingStatus, errorCode: Int, internalErrorCode: Int)
    fun onMeetingParameterNotification(meetingParam: MeetingParameter)
}

/**
 * Only seven states are declared here; the Zoom SDK's MeetingStatus has more, such as
 * MEETING_STATUS_IN_WAITING_ROOM and MEETING_STATUS_UNKNOWN.
 */
enum class MeetingStatus {
    MEETING_STATUS_IDLE, MEETING_STATUS_CONNECTING, MEETING_STATUS_WAITINGFORHOST, MEETING_STATUS_INMEETING,
    MEETING_STATUS_DISCONNECTING, MEETING_STATUS_RECONNECTING, MEETING_STATUS_FAILED
}

class MeetingParameter

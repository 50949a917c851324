// Stand-in for the Zoom Meeting SDK's meeting services and options (us.zoom.sdk), which are not served.
// It runs no meeting: starting or joining moves the status to in-meeting, leaving moves it to idle.
package us.zoom.sdk

import android.content.Context
import kotlin.random.Random

open class MeetingOptions {
    @JvmField var no_driving_mode = false
    @JvmField var no_invite = false
    @JvmField var no_meeting_end_message = false
    @JvmField var no_dial_in_via_phone = false
    @JvmField var no_dial_out_to_phone = false
    @JvmField var no_disconnect_audio = false
    @JvmField var no_share = false
    @JvmField var meeting_views_options = 0
}

class InstantMeetingOptions : MeetingOptions()

class JoinMeetingOptions : MeetingOptions()

class StartMeetingParamsWithoutLogin {
    @JvmField var displayName: String? = null
    @JvmField var meetingNo: String? = null
    @JvmField var zoomAccessToken: String? = null
}

class JoinMeetingParams {
    @JvmField var displayName: String? = null
    @JvmField var meetingNo: String? = null
    @JvmField var password: String? = null
}

class MeetingService {
    private val listeners = mutableListOf<MeetingServiceListener>()
    var meetingStatus = MeetingStatus.MEETING_STATUS_IDLE
        private set
    internal var meetingNumber = 0L
    internal var password: String? = null

    fun addListener(listener: MeetingServiceListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: MeetingServiceListener) {
        listeners.remove(listener)
    }

    /** Starts the meeting as host; a host meeting gets a fresh numeric passcode. Returns 0 (success). */
    fun startMeetingWithParams(context: Context, params: StartMeetingParamsWithoutLogin, options: MeetingOptions?): Int {
        val number = params.meetingNo?.toLongOrNull() ?: return 1
        if (params.zoomAccessToken.isNullOrEmpty()) return 1
        enter(number, Random.nextInt(100000, 999999).toString())
        return 0
    }

    /** Joins the meeting with its number and password. Returns 0 (success). */
    fun joinMeetingWithParams(context: Context, params: JoinMeetingParams, options: JoinMeetingOptions?): Int {
        val number = params.meetingNo?.toLongOrNull() ?: return 1
        enter(number, params.password)
        return 0
    }

    /** Leaves (or, for the host, ends) the meeting: the status goes to idle. */
    fun leaveCurrentMeeting(end: Boolean) {
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) return
        setStatus(MeetingStatus.MEETING_STATUS_DISCONNECTING)
        meetingNumber = 0
        password = null
        setStatus(MeetingStatus.MEETING_STATUS_IDLE)
    }

    private fun enter(number: Long, pass: String?) {
        meetingNumber = number
        password = pass
        setStatus(MeetingStatus.MEETING_STATUS_CONNECTING)
        setStatus(MeetingStatus.MEETING_STATUS_INMEETING)
    }

    private fun setStatus(status: MeetingStatus) {
        meetingStatus = status
        listeners.toList().forEach { it.onMeetingStatusChanged(status, 0, 0) }
    }
}

class InMeetingService(private val meetingService: MeetingService) {
    val currentMeetingNumber: Long
        get() = meetingService.meetingNumber
    val meetingPassword: String
        get() = meetingService.password.orEmpty()
}

class MeetingSettingsHelper {
    var isNoLeaveMeetingButtonForHostEnabled = false
        private set

    fun setNoLeaveMeetingButtonForHostEnabled(enabled: Boolean) {
        isNoLeaveMeetingButtonForHostEnabled = enabled
    }
}

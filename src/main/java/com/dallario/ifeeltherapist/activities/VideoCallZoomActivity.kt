/*
 * Runs a Zoom meeting for a conversation, with the state held in VideoCallViewModel. onCreate
 * stores the SDK, the topic and the conversation id, then asks for a signature. Once the signature
 * arrives, the SDK is initialized, or the flow moves straight on to authenticateZoom or
 * joinMeeting. joinMeeting either joins an existing meeting using the id and password from the
 * intent, or asks the view model for call info, and that reply starts a new meeting through the
 * videoCallRequest observer. Meeting status callbacks report the live meeting's number and
 * password back to the view model, and on idle they finish the call; the view model's finish event
 * closes the activity.
 */
package com.dallario.ifeeltherapist.activities

import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import app.ui.listeners.FunctionObserver
import app.util.ServerConfig
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.viewmodels.VideoCallViewModel
import us.zoom.sdk.InstantMeetingOptions
import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingOptions
import us.zoom.sdk.MeetingParameter
import us.zoom.sdk.MeetingServiceListener
import us.zoom.sdk.MeetingStatus
import us.zoom.sdk.SDKNotificationServiceError
import us.zoom.sdk.StartMeetingParamsWithoutLogin
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKAuthenticationListener
import us.zoom.sdk.ZoomSDKInitParams
import us.zoom.sdk.ZoomSDKInitializeListener

class VideoCallZoomActivity : BaseActivity(), ZoomSDKInitializeListener, MeetingServiceListener,
    ZoomSDKAuthenticationListener {

    /**
     * Set only by joinMeeting, and read in onMeetingStatusChanged to choose between
     * startScheduledVideoCall and postVideo.
     */
    @JvmField
    var isScheduled = false

    //region Fields
    private val viewModelLazy: VideoCallViewModel by viewModels()
    //endregion

    //region Zoom Settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_zoom)
        val sdk = ZoomSDK.getInstance()
        // Must be stored before any observer or callback runs, because they all read the SDK
        // through viewModel.zoom with !!.
        viewModel.zoomDelegate.value.value = sdk
        // The topic may be null here, but getCallInfo later uses it with !!; a missing
        // conversationId extra throws right away.
        viewModel.meetingNo = intent.extras!!.getString("topic")
        viewModel.conversationIdDelegate.value.value = intent.extras!!.getString("conversationId")!!
        // Starts the chain; its result comes back through the signature observer below.
        viewModel.getZoomSignature()
        viewModel.finish.observe(this, FunctionObserver { done ->
            if (done) {
                finish()
            }
        })
        // Fires with the call-info reply and starts the meeting as host without login, using the
        // reply's meeting id and ZAK token. It registers the listener first so that status changes
        // reach onMeetingStatusChanged.
        viewModel.videoCallRequest.observe(this, FunctionObserver { request ->
            val meetingService = viewModel.zoom.value!!.meetingService
            meetingService.addListener(this)
            val opts: MeetingOptions = InstantMeetingOptions()
            opts.no_driving_mode = true
            opts.no_invite = true
            opts.no_meeting_end_message = true
            opts.no_dial_in_via_phone = true
            opts.no_dial_out_to_phone = true
            opts.no_disconnect_audio = true
            opts.no_share = true
            opts.meeting_views_options = 892
            val params = StartMeetingParamsWithoutLogin()
            // Requires a stored user, unlike joinMeeting, which falls back to "User".
            params.displayName = App.accessor.storedUser!!.nickname
            params.meetingNo = request.meetingId
            params.zoomAccessToken = request.zak
            meetingService.startMeetingWithParams(this, params, opts)
        })
        viewModel.signature.observe(this, FunctionObserver { signatureDTO ->
            val zoomSDK = viewModel.zoom.value!!
            val initParams = ZoomSDKInitParams()
            initParams.jwtToken = signatureDTO.signature
            ServerConfig
            initParams.domain = "zoom.us"
            initParams.enableLog = true // Optional, enable the log
            // There are three cases. An SDK that is not initialized gets initialized, and the flow
            // continues in onZoomSDKInitializeResult. An SDK that is initialized but not logged in
            // goes through authenticateZoom. Otherwise the flow joins directly.
            if (!zoomSDK.isInitialized) {
                zoomSDK.initialize(this@VideoCallZoomActivity, this@VideoCallZoomActivity, initParams)
            } else if (!zoomSDK.isLoggedIn) {
                authenticateZoom()
            } else {
                joinMeeting()
            }
        })
    }

    override fun onMeetingStatusChanged(meetingStatus: MeetingStatus, errorCode: Int, internalErrorCode: Int) {
        "Meeting Status Changed to:$meetingStatus"
        val zoomSDK = viewModel.zoom.value!!
        val service = zoomSDK.inMeetingService
        // Once in the meeting, the number and password go to the view model. The scheduled path
        // needs the meetingId extra, and the unscheduled path is skipped when the password is
        // null.
        if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
            val getCurrentMeetingNumber = service.currentMeetingNumber
            val getMeetingPassword = service.meetingPassword
            if (isScheduled) {
                val meettingId = meetingId
                if (meettingId != null) {
                    viewModel.startScheduledVideoCall(
                        meettingId,
                        service.currentMeetingNumber.toString(),
                        service.meetingPassword
                    )
                }
            } else {
                if (service.meetingPassword != null) viewModel.postVideo(
                    service.currentMeetingNumber.toString(),
                    service.meetingPassword
                )
            }
        }
        // On idle, the call is finished using videocallId, which is set by the join path, or else
        // the meetingId extra; with neither, nothing is reported.
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            val meettingId = meetingId
            if (viewModel.videocallId.value != null) {
                viewModel.finishVideo(viewModel.videocallId.value!!)
            } else if (meettingId != null) {
                viewModel.finishVideo(meettingId)
            }
        }
        // 4: the installed client is incompatible with this SDK version
        if (meetingStatus == MeetingStatus.MEETING_STATUS_FAILED && errorCode == 4) {
            Toast.makeText(this, "Version of ZoomSDK is too low!", Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onZoomSDKInitializeResult(returnValue: Int, internalErrorCode: Int) {
        val zoomSDK = viewModel.zoom.value
        // The leave-button setting is applied before the result is checked, so it runs even when
        // initialization failed.
        if (zoomSDK != null && zoomSDK.meetingSettingsHelper != null) {
            viewModel.zoom.value!!.meetingSettingsHelper.setNoLeaveMeetingButtonForHostEnabled(true)
        }
        // Only a zero result moves on; any other value ends the flow without starting a meeting.
        if (returnValue == 0) {
            if (viewModel.zoom.value!!.isLoggedIn) {
                joinMeeting()
            } else {
                authenticateZoom()
            }
        }
    }

    /**
     * Registers for login callbacks but calls joinMeeting straight away without logging in, and
     * does nothing when there is no stored user.
     */
    fun authenticateZoom() {
        if (App.accessor.storedUser != null) {
            viewModel.zoom.value!!.addAuthenticationListener(this)
            joinMeeting()
        }
    }

    fun joinMeeting() {
        var meetingNo = meetingId
        // The join path needs the meetingId, password and isStarted extras, and reads the id and
        // password extras with !!.
        if (intent.extras != null && meetingNo != null && intent.extras!!.containsKey("password") &&
            intent.extras!!.containsKey("isStarted")
        ) {
            viewModel.setVideocallId(intent.extras!!.getString("id")!!)
            val password = intent.extras!!.getString("password")!!
            if (meetingNo.length == 0) {
                Toast.makeText(this, "You need to enter a meeting number/ vanity id which you want to join.", Toast.LENGTH_LONG)
                    .show()
                return
            }
            val zoomSDK = viewModel.zoom.value!!
            if (!zoomSDK.isInitialized) {
                Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG)
                    .show()
                return
            }
            val meetingService = viewModel.zoom.value!!.meetingService
            meetingService.addListener(this)
            val opts = JoinMeetingOptions()
            opts.no_driving_mode = true
            opts.no_invite = true
            opts.no_meeting_end_message = true
            opts.no_dial_in_via_phone = true
            opts.no_dial_out_to_phone = true
            opts.no_disconnect_audio = true
            opts.no_share = true
            opts.meeting_views_options = 892
            val params = JoinMeetingParams()
            // The display name is the nickname, then the name; if both are blank it stays unset,
            // and "User" is used only when there is no stored user.
            if (App.accessor.storedUser != null) {
                if (!App.accessor.storedUser!!.nickname.isBlank()) {
                    params.displayName = App.accessor.storedUser!!.nickname
                } else if (!App.accessor.storedUser!!.name.isBlank()) {
                    params.displayName = App.accessor.storedUser!!.name
                }
            } else {
                params.displayName = "User"
            }
            params.meetingNo = meetingNo
            params.password = password
            meetingService.joinMeetingWithParams(this, params, opts)
            return
        }
        // Any other case asks for call info on the topic, and the reply reaches the
        // videoCallRequest observer; isScheduled records whether the intent carried isScheduled.
        if (intent.extras != null && intent.extras!!.containsKey("isScheduled")) {
            viewModel.getCallInfo(viewModel.meetingNo!!)
            isScheduled = true
            return
        }
        viewModel.getCallInfo(viewModel.meetingNo!!)
        isScheduled = false
    }

    /**
     * Read from the intent on every access; it is null when there are no extras or no meetingId
     * key.
     */
    val meetingId: String?
        get() {
            var meetingId: String? = null
            if (intent.extras != null) {
                meetingId = intent.extras!!.getString("meetingId")
            }
            return meetingId
        }

    //endregion
    override fun onZoomSDKLoginResult(result: Long) {
        // A zero result joins; any other result is ignored.
        if (result == 0L) {
            joinMeeting()
        }
    }

    /**
     * Empty bodies that satisfy the listener interfaces; these events have no effect here.
     */
    override fun onZoomSDKLogoutResult(result: Long) {}
    override fun onZoomIdentityExpired() {}
    override fun onZoomAuthIdentityExpired() {}
    override fun onMeetingParameterNotification(meetingParam: MeetingParameter) {}
    override fun onNotificationServiceStatus(status: ZoomSDKAuthenticationListener.SDKNotificationServiceStatus) {}
    override fun onNotificationServiceStatus(status: ZoomSDKAuthenticationListener.SDKNotificationServiceStatus, error: SDKNotificationServiceError) {}
    /**
     * Delegates to the activity-scoped view model created by viewModels() on first access.
     */
    val viewModel: VideoCallViewModel
        get() = viewModelLazy

    companion object {
        //region Statics
        const val DEFAULT_VALUE = 0
        //endregion
    }
}

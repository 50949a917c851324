/*
 * Runs video-call backend requests on the IO dispatcher and publishes their results as LiveData
 * for the UI to observe. Each action launches a coroutine in viewModelScope and calls a repository
 * through its holder. Failures go through mapErrorToMessage to showError, and successes are posted
 * with postValue because the work runs off the main thread. Both postVideo and
 * startScheduledVideoCall feed setVideocallId, so videocallId holds the id from whichever of them
 * succeeded last.
 */
package com.dallario.ifeeltherapist.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dallario.ifeeltherapist.domain.VideocallBO
import com.dallario.ifeeltherapist.domain.videocall.GetZoomSignatureBO
import com.dallario.ifeeltherapist.domain.videocall.RequestVideoCallBO
import result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import us.zoom.sdk.ZoomSDK
import videocall.VideoCallHolder as FinishVideoUseCase
import videocall.VideoCallHolder as GetZoomSignatureUseCase
import videocall.VideoCallHolder as PostVideoUseCase
import videocall.VideoCallHolder as RequestVideoCallUseCase
import videocall.VideoCallHolder as StartScheduledVideoCallUseCase

class VideoCallViewModel: BaseViewModel() {
    /**
     * All five holder fields are separate instances of the same VideoCallHolder class, imported
     * under five aliases, and each method uses only its own holder's repository.
     */
    private val postVideoUseCase = PostVideoUseCase()
    private val startScheduledVideoCallUseCase = StartScheduledVideoCallUseCase()
    private val finishVideoUseCase = FinishVideoUseCase()
    private val requestVideoCallUseCase = RequestVideoCallUseCase()
    private val getZoomSignatureUseCase = GetZoomSignatureUseCase()
    private val _zoom by lazy {MutableLiveData<ZoomSDK?>()}
    val zoom = _zoom
    val zoomDelegate = lazy { zoom }
    private val _conversationId by lazy { MutableLiveData<String>()}
    val conversationId = _conversationId
    val conversationIdDelegate = lazy { conversationId }
    var meetingNo: String? = null
    private val _videocallId by lazy {MutableLiveData<String>()}
    val videocallId = _videocallId
    private val _videocall by lazy {MutableLiveData<VideocallBO?>()}
    val videocall = _videocall
    private val _finish by lazy {MutableLiveData<Boolean>()}
    val finish = _finish
    private val _videoCallRequest by lazy {MutableLiveData<RequestVideoCallBO>()}
    val videoCallRequest = _videoCallRequest
    private val _signature by lazy {MutableLiveData<GetZoomSignatureBO>()}
    val signature = _signature
    fun setVideocallId(videocallId: String){
        // postValue is safe to call from the IO coroutines; if several posts happen before the
        // main thread runs, observers may only see the last one.
        _videocallId.postValue(videocallId)
    }
    fun getZoomSignature(){
        viewModelScope.launch(Dispatchers.IO) {
            when(val response = getZoomSignatureUseCase.repository.getZoomSignature()){
                is Result.Error -> showError(mapErrorToMessage(response.error))
                is Result.Success -> {
                    // An empty signature is dropped silently: nothing is posted and no error is
                    // shown.
                    if(response.data.signature.isNotEmpty())
                    _signature.postValue(response.data)
                }
            }
        }
    }

    fun postVideo(meetingNo: String, meetingPassword: String){
        viewModelScope.launch(Dispatchers.IO){
            // conversationId must already hold a value, or the !! throws inside the coroutine
            // before any request is sent.
            when(val response = postVideoUseCase.repository.postVideo(
                meetingNo,
                meetingPassword,
                true,
                conversationId.value!!
            )){
                is Result.Error -> showError(mapErrorToMessage(response.error))
                is Result.Success -> {
                    val id = response.data.videocall?.id
                    // The id is published only when the success flag is true and the id is
                    // non-null; otherwise nothing is posted and no error is shown.
                    if(response.data.success && id != null)
                        setVideocallId(id)
                }
            }
        }
    }
    fun startScheduledVideoCall(id: String, meetingId: String, meetingPassword:String){
        viewModelScope.launch(Dispatchers.IO) {
            when(val response = startScheduledVideoCallUseCase.repository.startScheduledVideoCall(id, meetingId, meetingPassword, true)){
                is Result.Error -> {
                    // The mapped error is passed to showError so the user sees it.
                    showError(mapErrorToMessage(response.error))
                }
                is Result.Success -> {
                    if(response.data.success) {
                        // The videocall is posted even when it is null, so observers of videocall
                        // must handle a null value.
                        _videocall.postValue(response.data.videocall)
                        // The id is turned into a string with toString before it is posted, unlike
                        // postVideo, which passes its id directly.
                        response.data.videocall?.id?.let { setVideocallId(it.toString()) }
                    }
                }
            }
        }
    }
    fun finishVideo(videocallId: String){
        viewModelScope.launch(Dispatchers.IO){
            // Any Success posts true, whatever the response contains.
            when(val response = finishVideoUseCase.repository.finishVideo(videocallId, false)){
                is Result.Error -> showError(mapErrorToMessage(response.error))
                is Result.Success -> _finish.postValue(true)
            }
        }
    }

    fun getCallInfo(topic: String){
        viewModelScope.launch(Dispatchers.IO) {
            when(val response = requestVideoCallUseCase.repository.requestVideoCall(topic, 60)){
                is Result.Error -> showError(mapErrorToMessage(response.error))
                is Result.Success -> {
                    // When success is false, no request is posted and no error reaches the user.
                    if(response.data.success){
                        _videoCallRequest.postValue(response.data.videoCall)
                    }
                }
            }
        }
    }

}

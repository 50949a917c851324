/*
 * A view model that turns avatar and face-makeup callbacks into one-shot UI events for an avatar
 * screen. It registers itself as a listener when created and unregisters in onCleared, so
 * callbacks reach it only while it is alive. Download, change and removal callbacks end by
 * emitting a refresh event. showAvatarActions builds an action list whose handlers apply, delete
 * or preview an item and then dismiss the actions. Every event is emitted from a viewModelScope
 * coroutine onto a SharedFlow with no replay, so a collector that subscribes late never sees
 * earlier events.
 */
package us.zoom.feature.videoeffects.ui.avatar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

import us.zoom.proguard.AvatarAudioState
import us.zoom.proguard.AvatarCallbackDefaults
import us.zoom.proguard.AvatarDownloadState
import us.zoom.proguard.AvatarEmitter
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarState
import us.zoom.proguard.AvatarUiEvent
import us.zoom.proguard.AvatarUseCase
import us.zoom.proguard.CallbackDataSource
import us.zoom.proguard.Custom3DAvatarCallback
import us.zoom.proguard.CusAvatarUseCase
import us.zoom.proguard.FaceMakeupCallback
import us.zoom.proguard.FaceMakeupCallbackDefaults
import us.zoom.proguard.Logger2

internal class Zm3DAvatarViewModel(
    val callbackDataSource: CallbackDataSource,
    val avatarUseCase: AvatarUseCase,
    val cusAvatarUseCase: CusAvatarUseCase,
    val emitter: AvatarEmitter,

) : ViewModel(), Custom3DAvatarCallback, FaceMakeupCallback {

    companion object {
        private const val TAG = "Zm3DAvatarViewModel"
    }

    /**
     * With the default replay of 0 and no extra buffer, emit suspends until every current
     * collector has taken the event, and with no collectors the event is dropped.
     */
    private val mutableUiState = MutableSharedFlow<AvatarUiEvent>()
    val uiState: SharedFlow<AvatarUiEvent> = mutableUiState


    /**
     * This registration is paired with the unregistration in onCleared, so the callback sources
     * never hold this instance past its clearing.
     */
    init {
        callbackDataSource.registerVECallback(this)
        emitter.a(this)
    }

    /**
     * If avatarItem.w() is false, nothing is emitted and false is returned. Otherwise the list
     * always starts with Apply and ends with Preview, with Delete between them only when
     * avatarUseCase.a() is true, giving two or three actions. Each handler runs its use-case call
     * and then dismissAvatarActions.
     */
    fun showAvatarActions(avatarItem: AvatarItem): Boolean {
        if (avatarItem.w()) {
            val avatarActions = arrayListOf(
                AvatarAction.ApplyAction {
                    applyAvatar(it)
                    dismissAvatarActions()
                }

            )
            if (avatarUseCase.a()) {
                avatarActions.add(
                    AvatarAction.DeleteAction {
                        deleteCusAvatar(it)
                        dismissAvatarActions()
                    }
                )
            }
            avatarActions.add(
                AvatarAction.PreviewAction {
                    previewAvatar(it)
                    dismissAvatarActions()
                }
            )
            if (avatarActions.size > 0) {
                viewModelScope.launch {
                    // The event carries the item, the action list and a dismiss lambda, so closing
                    // the actions from the UI goes through the same hide-and-refresh path as the
                    // handlers.
                    mutableUiState.emit(
                        AvatarUiEvent(
                            showAvatarActions = true,
                            state = Zm3DAvaterActionState(avatarItem, avatarActions) {
                                dismissAvatarActions()
                            }
                        )
                    )
                }
            }
            // True is returned once the emit is launched, before any collector has received the
            // event.
            return true
        }
        return false
    }

    /**
     * Unregistration comes before super.onCleared. Once the model is cleared, viewModelScope is
     * cancelled, so any emit still pending is dropped.
     */
    override fun onCleared() {
        callbackDataSource.unregisterVECallback(this)
        emitter.b(this)
        super.onCleared()
    }


    /**
     * The success values are passed to avatarUseCase.a only when result is true, but a refresh is
     * emitted in both cases so the UI can show a failed download too.
     */
    override fun onCustom3DAvatarAllElementsInAvatarDownloaded(
        result: Boolean,
        type: Int,
        componentIndex: Int,
    ) {
        Logger2.a(TAG, "onCustom3DAvatarAllElementsInDefaultComponentDownloaded() called, result=${result}, type=${type}, index=${componentIndex}")
        if (result) {
            avatarUseCase.a(type, componentIndex)
        }
        refreshUI()
    }

    /**
     * A refresh is emitted whether or not result is true.
     */
    override fun onCustom3DAvatarAllElementsInDefaultComponentDownloaded(result: Boolean) {
        Logger2.a(TAG, "onCustom3DAvatarAllElementsInDefaultComponentDownloaded() called, result=$result")
        if (result) {
            AvatarCallbackDefaults.i(this, null, 1, null)
        }
        refreshUI()
    }

    /**
     * A null item yields an event with only showCreateAvatarUI set. Otherwise itemEmail and itemId
     * are filled from the item's u() and r().
     */
    override fun launchCreateAvatarUI2(avatarItem: AvatarItem?) {
        Logger2.a(TAG, "launchCreateAvatarUI(), item=${avatarItem}")
        viewModelScope.launch {
            if (avatarItem == null) {
                mutableUiState.emit(
                    AvatarUiEvent(
                        showCreateAvatarUI = true
                    )
                )
            } else {
                mutableUiState.emit(
                    AvatarUiEvent(
                        showCreateAvatarUI = true,
                        itemEmail = avatarItem.u(),
                        itemId = avatarItem.r()
                    )
                )
            }
        }
    }

    override fun onAvatarItemChanged(item: AvatarItem) {
        refreshUI()
    }

    override fun onAvatarItemRemoved(item: AvatarItem) {
        refreshUI()
    }

    /**
     * The deletion result is kept, but avatarUseCase.n() and the refresh run whether it succeeded
     * or not.
     */
    fun deleteCusAvatar(item: AvatarItem): Boolean {
        val ret = cusAvatarUseCase.a(item)
        avatarUseCase.n()
        refreshUI()
        return ret
    }

    fun applyAvatar(item: AvatarItem) : Boolean {
        return avatarUseCase.b(item)
    }

    fun previewAvatar(item: AvatarItem) : Boolean {
        return avatarUseCase.g(item)
    }

    /**
     * The hide event and the refresh are launched as two separate coroutines.
     */
    fun dismissAvatarActions() {
        viewModelScope.launch {
            mutableUiState.emit(
                AvatarUiEvent(
                    showAvatarActions = false
                )
            )
        }
        refreshUI()
    }

    /**
     * Only refreshUI is set, and every other field of the event keeps its default.
     */
    private fun refreshUI() {
        viewModelScope.launch {
            mutableUiState.emit(
                AvatarUiEvent(
                    refreshUI = true
                )
            )
        }
    }

    /**
     * create ignores modelClass and always builds a Zm3DAvatarViewModel. Because the cast is
     * unchecked, a request for a different class fails only where the result is used.
     */
    class Factory(
        val callbackDataSource: CallbackDataSource,
        val avatarUseCase: AvatarUseCase,
        val cusAvatarUseCase: CusAvatarUseCase,
        val emitter: AvatarEmitter,
    ) :
        ViewModelProvider.Factory {


        @SuppressWarnings("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return Zm3DAvatarViewModel(callbackDataSource, avatarUseCase, cusAvatarUseCase, emitter) as T
        }
    }

    /**
     * These callbacks forward to AvatarCallbackDefaults with this instance and emit no UI events
     * of their own.
     */
    override fun onAvatarStateChanged(state: AvatarState) {
        return AvatarCallbackDefaults.b(this, state)
    }

    override fun onAvatarDownloadChanged(state: AvatarDownloadState) {
        return AvatarCallbackDefaults.c(this, state)
    }

    override fun onAvatarAudioChanged(avatarAudioState: AvatarAudioState) {
        return AvatarCallbackDefaults.d(this, avatarAudioState)
    }

    override fun onAvatarUpdated(state: AvatarState) {
        return AvatarCallbackDefaults.f(this, state)
    }

    override fun onAvatarRemoved(state: AvatarDownloadState) {
        return AvatarCallbackDefaults.g(this, state)
    }

    override fun onFaceMakeupDataDownloaded(
        result: Boolean,
        objectType: Int,
        itemIndex: Int,
        beautyTypeCategory: Int,
    ) {
        // Only downloads of category 5 are handled here
        if (beautyTypeCategory != 5) {
            return
        }
        // Logging comes after the category filter, so skipped categories leave no log line. As in
        // the other download callbacks, success updates the use case and a refresh follows either
        // way.
        Logger2.a(TAG, "onFaceMakeupDataDownloaded() called with: result = [$result], type = [$objectType], index = [$itemIndex], category = [$beautyTypeCategory]")
        if (result) {
            avatarUseCase.a(objectType, itemIndex)
        }
        refreshUI()
    }

    override fun onCustom3DAvatarElementDownloaded(
        result: Boolean,
        componentType: Int,
        packageIndex: Int,
        componentIndex: Int,
    ) {
        // Unlike the other download callbacks, this one only forwards its arguments to
        // FaceMakeupCallbackDefaults.c and emits no refresh.
        return FaceMakeupCallbackDefaults.c(
            this,
            result,
            componentType,
            packageIndex,
            componentIndex,
        )
    }
}

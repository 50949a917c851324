/*
 * Decides whether the new share viewer should be shown for the current share user and publishes
 * that answer as a StateFlow. refreshChooser and refreshChooserWhenTemplateChanged look up the
 * user in ShareUserManager. refreshChooserImpl then records that user as the last one refreshed
 * and checks its presenter layout template, and the flow changes only when the answer does. The
 * Factory passes PresentModeHelper.isPip, evaluated for the attached fragment's activity, as the
 * isPrimary flag.
 */
package com.belrozo.videobox.conference.ui.fragment.chooser

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.confapp.meeting.share.ZmShareMultiInstHelper
import com.belrozo.videobox.conference.ui.fragment.presentmode.helper.PresentModeHelper
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import us.zoom.proguard.Logger2
import us.zoom.proguard.ShareUserKey
import us.zoom.proguard.ShareUserManager
import us.zoom.proguard.ShareUserUtils

class ShareViewerChooserViewModel(private val isPrimary: Boolean): ViewModel() {

    companion object{
        private const val TAG = "ShareViewerChooserViewModel"
    }
    class Factory(val attachFragment: Fragment): ViewModelProvider.Factory {
        /**
         * Computed without synchronization on the first create call; with no attached activity it
         * is false, and later calls reuse the cached value.
         */
        private val isPipLazy = lazy (LazyThreadSafetyMode.NONE) {
            attachFragment.activity?.let {
                PresentModeHelper.isPip(it)
            } ?: false
        }

        private val isPip  by isPipLazy

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return ShareViewerChooserViewModel(isPip) as T
        }
    }

    /**
     * Instance type and user id from the last refresh; null until refreshChooserImpl first runs.
     */
    private var lastShareUser: Pair<Int, Long> ? = null

    private val newViewerState = MutableStateFlow(false)

    val newViewerFlow : StateFlow<Boolean> = newViewerState.asStateFlow()

    /**
     * Refreshes for the current user whenever it differs from the last one refreshed, whatever
     * info names. When it matches, info must also name the same share, otherwise the change is
     * ignored. With no current user, nothing is refreshed.
     */
    fun refreshChooserWhenTemplateChanged(info: ShareUserKey) {
        val current = findCurrentShareUser()
        if (current == null) {
            Logger2.info(TAG, "[refreshChooserWhenTemplateChanged] proper share user is null")
            return
        }
        val last = lastShareUser
        if (last == null || !ShareUserUtils.isSameShare(current.instType, current.userId, last.first, last.second)) {
            Logger2.warn(TAG, "[refreshChooserWhenTemplateChanged] current user is not proper.")
            refreshChooserImpl(current.instType, current.userId)
            return
        }

        if (ShareUserUtils.isSameShare(current.instType, current.userId, info.instType, info.userId)) {
            Logger2.debug(TAG, "[refreshChooserWhenTemplateChanged] refresh")
            refreshChooserImpl(current.instType, current.userId)
        } else {
            Logger2.debug(TAG, "[refreshChooserWhenTemplateChanged] not the same user.")
        }
    }

    private fun findCurrentShareUser(): ShareUserKey? {
        // Share users that are not valid are treated as absent.
        return ShareUserManager.getInstance().getShareUser(isPrimary).takeIf { it.isValid }?.let {
            ShareUserKey(it.instType, it.userId)
        }
    }
    fun refreshChooserImpl(instType: Int, userId: Long) {
        // Recorded before evaluation, so later template changes are compared against this user.
        lastShareUser = instType to userId
        val shouldShow = shouldShowNewShareViewer(instType, userId)
        Logger2.info(TAG, "[refreshChooserImpl]")
        if (newViewerState.value != shouldShow) {
            newViewerState.update {
                shouldShow
            }
        }
    }

    fun refreshChooser() {
        val shareUser = findCurrentShareUser()
        shareUser?.let {
            refreshChooserImpl(it.instType, it.userId)
        }
    }


    private fun shouldShowNewShareViewer(
        instType: Int,
        userId: Long
    ): Boolean {
        Logger2.info(TAG, "[shouldShowNewShareViewer] instType:$instType, userId:$userId")
        if (!PresentModeHelper.isEnabled()) {
            return false
        }

        // Instance type 2 is rejected before any template lookup.
        if (instType == 2) {
            return false
        }
        val zmShareMultiInstHelper = ZmShareMultiInstHelper.getInstance()
        val defaultSettings = zmShareMultiInstHelper.defaultSettings
        val template = defaultSettings.getPresenterLayout(
            ShareUserKey(instType, userId)
        )
        if (template == null) {
            Logger2.debug(TAG, "[shouldShowNewShareViewer] template is null")
            return false
        }
        // Only version 1 or lower with an aspect ratio in 0.3..3.0 passes, so about 1.78 for 16:9
        // passes while 4.0 fails.
        if (template.version > 1 || template.aspectRatio < 0.3f || template.aspectRatio > 3.0f) {
            Logger2.debug(TAG, "[shouldShowNewShareViewer] template is not supported")
            return false
        }
        val templateItems = template.itemListList
        // A null or empty item list rejects only while PresentModeHelper.isInPipMode is true;
        // otherwise such a template still shows the viewer.
        if (templateItems == null || templateItems.isEmpty()) {
            if (PresentModeHelper.isInPipMode()) {
                return false
            }
        }
        return true
    }
}

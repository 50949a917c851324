/*
 * Shows a non-draggable bottom sheet that renders a Zm3DAvaterActionState through Compose. The
 * state is passed through a companion-level field instead of fragment arguments. show stores it
 * before creating the sheet, the view callbacks read it, and dismiss or onDestroy clear it.
 * Because every instance shares that field, a sheet builds content only while the field is set.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import us.zoom.proguard.BaseBottomSheet
import us.zoom.proguard.ErrorReporter
import us.zoom.videomeetings.R

class Zm3DAvatarBottomSheet : BaseBottomSheet() {

    companion object {
        private const val TAG = "Zm3DAvatarBottomSheet"

        // State rendered by the sheet; set before showing and cleared when the sheet goes away.
        private var pendingState: Zm3DAvaterActionState? = null

        fun show(fragmentManager: FragmentManager, state: Zm3DAvaterActionState) {
            // Stored before the sheet is created because onGetContentView and onViewCreated read
            // it while building the views.
            pendingState = state
            val bottomSheet = Zm3DAvatarBottomSheet().apply {
                setTopbar(false)
                isCancelable = true
            }
            bottomSheet.showNow(fragmentManager, "Zm3DAvatarBottomSheet")
        }

        fun dismiss(fragmentManager: FragmentManager) {
            try {
                // Cleared before the lookup, so a sheet whose view is not yet created inflates
                // nothing. Lookup or dismiss failures are reported, not thrown.
                pendingState = null
                val bottomSheet = fragmentManager.findFragmentByTag("Zm3DAvatarBottomSheet")
                if (bottomSheet is Zm3DAvatarBottomSheet) {
                    bottomSheet.dismiss()
                }
            } catch (e: Exception) {
                ErrorReporter.report(e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field here means a sheet recreated without a new show call inflates no
        // content.
        pendingState = null        
    }

    override fun onGetContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Without a pending state there is nothing to show.
        if (pendingState != null) {
            return inflater.inflate(R.layout.zm_view_compose, container, false)
        }
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val composeSlot = view.findViewById<ComposeView>(R.id.composeSlot)
        if (composeSlot != null) {
            // Captured once into a local so the composition keeps this state even after the shared
            // field is cleared.
            val state = pendingState
            if (state != null) {
                // Disposes the composition when the view tree's lifecycle is destroyed, which ties
                // it to this sheet's view rather than to the window.
                composeSlot.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                composeSlot.setContent {
                    Zm3DAvatarActionSheetContent(
                        state = state,
                    )
                }
            }
        }

        setDraggable(false)
    }

}

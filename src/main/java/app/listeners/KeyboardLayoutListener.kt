package app.listeners

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.dallario.ifeeltherapist.activities.MainActivity

class KeyboardLayoutListener(private val activity: MainActivity) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Runs on every layout pass, so keyboardOpen is rewritten each time, not only on change.
     */
    override fun onGlobalLayout() = with(activity) {
        val rectangle = Rect()
        val contentView = containerLayout
        contentView.getWindowVisibleDisplayFrame(rectangle)
        val screenHeight = contentView.rootView.height

        // rectangle.bottom is the position above soft keypad or device button.
        // if keypad is shown, the rectangle.bottom is smaller than that before.
        val keypadHeight = screenHeight - rectangle.bottom

        // More than 15% of root height hidden counts as open: on a 2000 px root, over 300 px.
        if(keypadHeight > screenHeight * 0.15) {
            // keyboard is opened
            viewModel.keyboardOpen = true
        } else {
            // keyboard is closed
            viewModel.keyboardOpen = false
        }

    }

}

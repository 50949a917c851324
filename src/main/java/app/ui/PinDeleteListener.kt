/*
 * Handles the number pad's backspace for a PinLockView. A short press drops the last digit and
 * updates the dots, the pad adapter and the listener. A long press calls prepareInput and reports
 * the pin as cleared.
 */
package app.ui

import app.chat.NumberPadAdapter
import com.dallario.ifeeltherapist.utils.PinLockView

class PinDeleteListener(private val pinLockView: PinLockView) : NumberPadAdapter.BackspaceListener {
    override fun onBackspace() {
        val pinLength: Int = pinLockView.pin.length

        if (pinLength > 0) {
            pinLockView.pin = pinLockView.pin.substring(0, pinLength - 1)

            if (pinLockView.hasIndicatorDots()) {
                pinLockView.indicatorDots!!.updateDots(pinLockView.pin.length)
            }

            if (pinLockView.pin.isNotEmpty()) {
                val lastChange = pinLockView.pin.length
                // The pad gets the new count and a redraw of position 11 only while digits remain.
                // Removing the last digit leaves selectionCount unchanged.
                pinLockView.numberAdapter!!.selectionCount = lastChange
                pinLockView.numberAdapter!!.notifyItemChanged(11)
            }
            if (pinLockView.listener != null) {
                if (pinLockView.pin.isEmpty()) {
                    pinLockView.listener!!.onPinCleared()
                    // Setting the pin to empty after onPinCleared overwrites any pin the listener
                    // assigned inside that callback.
                    pinLockView.pin = ""
                } else {
                    pinLockView.listener!!.onPinChanged(pinLockView.pin)
                }
            }
        } else {
            // Backspace on an already empty pin still reports onPinCleared.
            if (pinLockView.listener != null) {
                pinLockView.listener!!.onPinCleared()
            }
        }
    }

    override fun onBackspaceLong() {
        pinLockView.prepareInput()
        if (pinLockView.listener != null) {
            pinLockView.listener!!.onPinCleared()
        }
    }
}

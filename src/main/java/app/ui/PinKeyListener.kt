/*
 * Appends each pressed number to a PinLockView's pin, up to pinLength, and updates the indicator
 * dots, the pad adapter and the listener.
 */
package app.ui

import app.chat.NumberPadAdapter
import com.dallario.ifeeltherapist.utils.PinLockView

class PinKeyListener(private val pinLockView: PinLockView) : NumberPadAdapter.NumberSelectedListener {
    override fun onNumberSelected(number: Int) {
        if (pinLockView.pin.length < pinLockView.pinLength) {
            pinLockView.pin = pinLockView.pin + number

            // Update Indicator length
            if (pinLockView.hasIndicatorDots()) {
                pinLockView.indicatorDots!!.updateDots(pinLockView.pin.length)
            }
            // The pad adapter is updated only on the first digit, which sets selectionCount to 1
            // and redraws position 11.
            if (pinLockView.pin.length == 1) {
                val firstChange = pinLockView.pin.length
                pinLockView.numberAdapter!!.selectionCount = firstChange
                pinLockView.numberAdapter!!.notifyItemChanged(11)
            }
            if (pinLockView.listener != null) {
                // Completion is checked against expectedLength, not pinLength. With expectedLength
                // 4 and pinLength 6, the fourth digit fires onPinComplete and the fifth fires
                // onPinChanged.
                if (pinLockView.pin.length == pinLockView.expectedLength) {
                    pinLockView.listener!!.onPinComplete(pinLockView.pin)
                } else {
                    pinLockView.listener!!.onPinChanged(pinLockView.pin)
                }
            }
        } else {
            // Once the pin is full: if unlocked, prepareInput runs, the digit is appended to
            // whatever pin is left, and the change is reported. If locked, the digit is dropped
            // and the full pin is reported as complete again.
            if (!pinLockView.locked) {
                pinLockView.prepareInput()
                pinLockView.pin = pinLockView.pin + number

                if (pinLockView.hasIndicatorDots()) {
                    pinLockView.indicatorDots!!.updateDots(pinLockView.pin.length)
                }

                if (pinLockView.listener != null) {
                    pinLockView.listener!!.onPinChanged(pinLockView.pin)
                }
            } else {
                if (pinLockView.listener != null) {
                    pinLockView.listener!!.onPinComplete(pinLockView.pin)
                }
            }
        }
    }
}

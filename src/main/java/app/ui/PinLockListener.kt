package app.ui

/**
 * Callback structure for [com.dallario.ifeeltherapist.utils.PinLockView].
 */
interface PinLockListener {

    /**
     * Called when the entered pin changes.
     * @param pin entered pin as [String]
     */
    fun onPinChanged(pin: String)

    /**
     * Called when the pin has been cleared.
     */
    fun onPinCleared()

    /**
     * Called when the pin has been entered in full.
     * @param pin entered pin as [String]
     */
    fun onPinComplete(pin: String)
}

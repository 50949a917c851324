/*
 * Drives the fingerprint prompt's icon and text from FingerprintManagerCompat results. Failures,
 * help messages and errors show a red error state, and resetRunnable puts back the hint after 1600
 * ms. An error that isn't cancelled also restarts authentication after the same delay. Success
 * shows the green state and calls callback.onSuccess 1300 ms later. Nothing in this class calls
 * onFailure.
 */
package app.ui

import android.annotation.TargetApi
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.dallario.ifeeltherapist.R

@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthCallback(
    val fingerprintManager: FingerprintManagerCompat,
    val icon: ImageView,
    val errorText: TextView,
    val callback: FingerprintResultListener
): FingerprintManagerCompat.AuthenticationCallback() {
    /**
     * Restarts after an error reuse this signal, so it should hold the one passed to the first
     * authenticate call.
     */
    var cancellationSignal: CancellationSignal? = null
    /**
     * Checked only in onAuthenticationError. When true, an error is neither shown nor retried.
     */
    var cancelled: Boolean = false

    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        if (!cancelled) {
            showError(errString)
            // Restarts after ERROR_TIMEOUT_MILLIS with the same cancellationSignal and this
            // callback.
            icon.postDelayed({
                fingerprintManager.authenticate(null, 0, cancellationSignal,
                    this@FingerprintAuthCallback, null)
            }, ERROR_TIMEOUT_MILLIS)
        }
    }

    override fun onAuthenticationFailed() {
        showError(icon.resources.getString(R.string.fingerprint_not_recognized))
    }

    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
        showError(helpString)
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        // Cancels any pending reset, so the hint doesn't overwrite the success state.
        errorText.removeCallbacks(resetRunnable)
        icon.setImageResource(R.drawable.ic_fingerprint_success)
        errorText.setTextColor(
            errorText.resources.getColor(R.color.green, null))
        errorText.text = errorText.resources.getString(R.string.fingerprint_success)
        icon.postDelayed({
            callback.onSuccess()
        }, SUCCESS_DELAY_MILLIS)
    }

    private fun showError(error: CharSequence?) {
        icon.setImageResource(R.drawable.ic_fingerprint_error)
        errorText.text = error
        errorText.setTextColor(errorText.resources.getColor(R.color.error, null))
        // Removing the old reset first leaves a single pending one, so each new error gets the
        // full 1600 ms from now.
        errorText.removeCallbacks(resetRunnable)
        errorText.postDelayed(resetRunnable, ERROR_TIMEOUT_MILLIS)
    }

    val resetRunnable = Runnable {
        icon.setImageResource(R.drawable.ic_fp_40px)
        errorText.text = icon.resources.getString(R.string.fingerprint_hint)
        errorText.setTextColor(
            errorText.resources.getColor(R.color.hint_color, null))
    }

    interface FingerprintResultListener {
        fun onSuccess()
        fun onFailure()
    }

    private companion object {
        const val ERROR_TIMEOUT_MILLIS = 1600L
        const val SUCCESS_DELAY_MILLIS = 1300L
    }
}

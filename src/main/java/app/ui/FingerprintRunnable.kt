/*
 * Posted to act on a FingerprintAuthCallback. Type 1 resets its error text to the hint, shown in
 * the error colour, and restores the fingerprint icon. Type 0 and any other value report failure
 * through the owner's callback.
 */
package app.ui

import com.dallario.ifeeltherapist.R

class FingerprintRunnable(val owner: FingerprintAuthCallback,
                         val type: Int) : Runnable {

    override fun run() {
        when (type) {
            0 -> owner.callback.onFailure()
            1 -> {
                owner.errorText.setTextColor(owner.errorText.getResources().getColor(R.color.error, null))
                owner.errorText.setText(owner.errorText.getResources().getString(R.string.fingerprint_hint))
                owner.icon.setImageResource(R.drawable.ic_fp_40px)
            }
            else -> owner.callback.onFailure()
        }
    }
}

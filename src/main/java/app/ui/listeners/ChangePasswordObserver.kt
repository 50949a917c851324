/*
 * Reacts to the results of a password change, with the branch chosen by the mode passed at
 * construction. Mode 0 reads the value as a server reply string and shows it in a message dialog,
 * or shows a non-cancelable no-connection dialog when the device has no active network. Any other
 * mode reads the value as the updated user, stores its email and the password typed in the
 * fragment's new-password field in preferences, then shows a toast and pops the back stack. The
 * observer reads the fragment's views and activity on every call, so each call depends on that
 * fragment still being alive.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.ChangePasswordFragment
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import app.ui.MessageDialogFragment
import app.ui.NoConnectionDialog

class ChangePasswordObserver(
    private val fragment: ChangePasswordFragment,
    private val mode: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (mode) {
            0 -> {
                o as String?

                val msg: String?
                val dialog: MessageDialogFragment?

                if (o!!.contains("ERROR")) {
                    val title = fragment.getString(R.string.synchronizing)
                    msg = o.substring(o.indexOf(":") + 1)
                    dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", msg)
                    dialog.arguments = bundle
                } else if (o.isNotEmpty()) {
                    val title = fragment.getString(R.string.synchronizing)
                    msg = o
                    dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", msg)
                    dialog.arguments = bundle
                } else {
                    val title = fragment.getString(R.string.synchronizing)
                    msg = fragment.getString(R.string.change_pass_error)
                    dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", msg)
                    dialog.arguments = bundle
                }

                // The prepared dialog is shown only when a network is connected or connecting.
                // Otherwise the reply is dropped and a no-connection dialog appears instead.
                val connectivityManager =
                    App.accessor.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isConnectedOrConnecting) {

                    val ft = fragment.activity!!.supportFragmentManager
                    dialog.show(ft, "ErrorDialog")
                } else {
                    val dlgNc = NoConnectionDialog()
                    val context: Context? = fragment.activity
                    // Arguments are set only when the activity exists, but the dialog is still
                    // made non-cancelable and shown if the fragment is added.
                    if (context != null) {
                        val bundle = Bundle()
                        bundle.putString("title", context.getString(R.string.no_conn_title))
                        bundle.putString("message", context.getString(R.string.no_conn_text))
                        dlgNc.arguments = bundle
                    }
                    // Non-cancelable, so back presses and outside taps do not dismiss it.
                    dlgNc.isCancelable = false
                    if (fragment.activity!!.supportFragmentManager != null && fragment.isAdded) {
                        dlgNc.show(fragment.activity!!.supportFragmentManager, "")
                    }
                }
            }
            else -> {
                o as UserBO

                val accessor = App.accessor.instance()
                val username = o.email
                // The password comes from the fragment's field, not from the user object, so the
                // field must still hold the new value when the result arrives.
                val pass = fragment.newPassword.text.toString()
                val preferences = ObfuscatedPreferences(
                    accessor,
                    "uadsfgnoisuyfgisudfgaopsadfjuneingaeq",
                    "<CREDENTIALS_KEY>"
                )
                // The values are stored under the keys "user" and "pass", and the !! requires the
                // user's email to be non-null.
                preferences.write("user", username!!)
                preferences.write("pass", pass)

                // The credentials above are saved even when the fragment is detached. Only the
                // toast and the back navigation are skipped in that case.
                if (fragment.activity != null && fragment.isAdded) {
                    Toast.makeText(
                        fragment.activity,
                        R.string.change_password_toast,
                        Toast.LENGTH_LONG
                    ).show()
                    fragment.activity!!.supportFragmentManager.popBackStackImmediate()
                }
            }
        }
    }
}

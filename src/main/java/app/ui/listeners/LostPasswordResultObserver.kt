/*
 * Reacts to the results of a lost-password request, with the branch chosen by the mode given at
 * construction. Mode 0 reads the value as a server reply string and shows a warning dialog with
 * its message. It shows a non-cancelable no-connection dialog instead when there is no network or
 * the fragment is detached. Any other mode shows a custom dialog with the follow-up text and
 * registers a BackButtonListener, built from the fragment, as the dialog class's shared listener.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.lifecycle.Observer
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.LostPasswordFragment
import com.dallario.ifeeltherapist.fragments.BackButtonListener
import app.ui.CustomDialogFragment
import app.ui.MessageDialogFragment
import app.ui.NoConnectionDialog

class LostPasswordResultObserver(
    private val fragment: LostPasswordFragment,
    private val mode: Int
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (mode) {
            0 -> {
                o as String?

                val message: String
                val dialog: MessageDialogFragment

                // Null is accepted here. Null and any reply without "ERROR" both show the generic
                // lost-password error, so every value in mode 0 ends in a dialog.
                if (o != null && o.contains("ERROR")) {
                    val title = fragment.getString(R.string.warning)
                    // Takes the text after the first colon: "ERROR:Unknown email" gives "Unknown
                    // email". With no colon, indexOf is -1 and the full string is shown.
                    message = o.substring(o.indexOf(":") + 1)
                    dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", message)
                    dialog.arguments = bundle
                } else {
                    val title = fragment.getString(R.string.warning)
                    message = fragment.getString(R.string.lost_password_error)
                    dialog = MessageDialogFragment()
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("message", message)
                    dialog.arguments = bundle
                }

                val connectivityManager =
                    App.accessor.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                // The attachment check is joined to the network check, so a detached fragment goes
                // to the no-connection branch, where the later check then shows nothing.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting
                    && fragment.activity != null && fragment.isAdded
                ) {
                    val ft = fragment.activity!!.supportFragmentManager
                    dialog.show(ft, "ErrorDialog")
                } else {
                    val dlgNc = NoConnectionDialog()
                    val context: Context? = fragment.activity
                    if (context != null) {
                        val bundle = Bundle()
                        bundle.putString("title", context.getString(R.string.no_conn_title))
                        bundle.putString("message", context.getString(R.string.no_conn_text))
                        dlgNc.arguments = bundle
                    }
                    dlgNc.isCancelable = false

                    if (fragment.activity != null && fragment.isAdded) {
                        dlgNc.show(fragment.activity!!.supportFragmentManager, "")
                    }
                }
            }
            else -> {
                // The same dialog is shown for true, false or null.
                o as Boolean?

                val title = fragment.getString(R.string.lost_password_title)
                val textOut = fragment.getString(R.string.lost_password_after)

                val listener = BackButtonListener(fragment)
                val dlg = CustomDialogFragment()
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putString("text", textOut)
                // The "cancel" flag is passed in the arguments for the dialog to read.
                bundle.putBoolean("cancel", false)
                dlg.arguments = bundle

                // The listener is set on the class rather than on this instance, so every
                // CustomDialogFragment shown afterwards shares it until it is replaced.
                CustomDialogFragment.listener = listener
                // This path has no isAdded check, and activity!! throws if the fragment is
                // detached.
                dlg.show(fragment.activity!!.supportFragmentManager, "")
            }
        }
    }
}

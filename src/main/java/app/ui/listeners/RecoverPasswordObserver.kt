/*
 * Handles the two LiveData streams of RecoverPasswordFragment, selected by kind. For kind ZERO the
 * value is an error text, which becomes a MessageDialogFragment. If the device has no active or
 * connecting network, a non-cancelable NoConnectionDialog is shown instead. Any other kind carries
 * the result of the password change.
 */
package app.ui.listeners

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import app.ui.MessageDialogFragment
import app.ui.NoConnectionDialog
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R

class RecoverPasswordObserver(
        val owner: RecoverPasswordFragment,
        val kind: Int
) : Observer<Any> {

    override fun onChanged(t: Any?) {

        when(kind) {

            // Error message from the model
            RecoverPasswordFragment.ZERO -> {

                val error = t as String + ""
                val dialogTitle = owner.getString(R.string.synchronizing)
                var errorMessage: String
                val errorDialog: MessageDialogFragment
                // A text containing ERROR is shown from the character after its first colon, so
                // "ERROR:bad code" becomes "bad code". Without a colon, indexOf gives -1 and the
                // whole text is kept. Any other text is replaced by the generic change_pass_error
                // string.
                if (error.contains("ERROR")) {
                    errorMessage = error.substring(error.indexOf(":") + 1)

                    errorDialog = MessageDialogFragment()

                    val args = Bundle()
                    args.putString("title", dialogTitle)
                    args.putString("message", errorMessage)
                    errorDialog.arguments = args
                } else {
                    errorMessage = owner.getString(R.string.change_pass_error)

                    errorDialog = MessageDialogFragment()

                    val args = Bundle()
                    args.putString("title", dialogTitle)
                    args.putString("message", errorMessage)
                    errorDialog.arguments = args
                }

                // Connectivity is read when the error arrives, and a null activeNetworkInfo counts
                // as offline.
                val connectivityManager = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo

                if (networkInfo?.isConnectedOrConnecting() != true) {

                    val context = owner.activity
                    val noConn = NoConnectionDialog()
                    if (context != null) {
                        val b = Bundle()
                        val title = context.getString(R.string.no_conn_title)
                        val text = context.getString(R.string.no_conn_text)
                        b.putString("title", title)
                        b.putString("message", text)
                        noConn.arguments = b
                    }
                    noConn.isCancelable = false
                    // In this case the error dialog built above is not shown.
                    noConn.show(owner.activity?.supportFragmentManager!!, "")
                } else {
                    errorDialog.show(owner.activity?.supportFragmentManager!!, "ErrorDialog")
                }
            }

            // Result of the password change
            else -> {
                // A result that arrives after the fragment is detached is ignored, and false
                // leaves the screen open without a message.
                val passwordRecovered = t as Boolean?
                if (owner.activity != null && owner.isAdded()) {
                    if (passwordRecovered!!) {
                        Toast.makeText(owner.activity, R.string.change_password_toast, Toast.LENGTH_LONG).show()
                        owner.activity!!.onBackPressed()
                    }
                }
            }
        }
    }
}

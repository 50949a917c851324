/*
 * Non-cancelable alert shown when there is no connection, with Close and Settings buttons handled
 * by DialogClickListener codes 0 and 1. create goes through the shared Factory, which puts
 * localized title and message arguments in place only when an activity is given. Without
 * arguments, onCreateDialog falls back to built-in Spanish text. show adds the fragment to the
 * back stack and commits with state loss allowed.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dallario.ifeeltherapist.R

class NoConnectionDialog : DialogFragment() {
    companion object {
        val FACTORY = Factory()

        fun create(activity: Activity?) = FACTORY.newInstance(activity)
    }

    class Factory {
        fun newInstance(
            activity: Activity?
        ): NoConnectionDialog {
            val dialogFragment = NoConnectionDialog()
            if (activity != null) {
                val args = Bundle()
                args.putString("title", activity.getString(R.string.no_conn_title))
                args.putString("message", activity.getString(R.string.no_conn_text))
                dialogFragment.arguments = args
            }
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title: String?
        val message: String?
        if (arguments != null) {
            title = arguments!!.getString("title")
            message = arguments!!.getString("message")
        } else {
            title = "No hay conexión a internet"
            message =
                "No se detecta conexión a internet. Por favor revisa tus ajustes de conexión."
        }
        // activity!! throws if the fragment is not attached when the dialog is built.
        return AlertDialog.Builder(activity!!)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.close,
                DialogClickListener(
                    this,
                    0
                )
            )
            .setNegativeButton(R.string.settings, DialogClickListener(this, 1))
            .create()
    }

    /**
     * commitAllowingStateLoss lets show run even after the host has saved its state. Any
     * IllegalStateException still thrown is ignored, and the dialog is then not added.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag).addToBackStack(null)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }
}

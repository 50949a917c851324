/*
 * Shows an alert dialog built from a custom layout; fragment arguments supply its title, its text
 * and whether the cancel button is visible. Factory.newInstance writes those arguments and stores
 * the click callback in the companion listener, so a newer dialog's callback replaces the earlier
 * one. The fragment hands button taps to CustomDialogClickListener together with a code, 0 for the
 * main button and 1 for cancel. onResume resizes the window after the dialog has been created.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dallario.ifeeltherapist.R

class CustomDialogFragment : DialogFragment() {

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            requireActivity().run {
                val inflater = layoutInflater

                val title = requireArguments().getString("title")
                val text = requireArguments().getString("text")
                // A missing key reads as false, and the factory always writes false, so dialogs
                // made through the factory hide the cancel button.
                val cancel = requireArguments().getBoolean("cancel")
                val dialogView = inflater.inflate(R.layout.custom_dialog, null)
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                dialogView.findViewById<TextView>(R.id.title).setText(title)
                dialogView.findViewById<TextView>(R.id.text).setText(text)
                dialogView.findViewById<Button>(R.id.button).setOnClickListener(CustomDialogClickListener(this@CustomDialogFragment, 0))
                val buttonCancel = dialogView.findViewById<Button>(R.id.button_cancel)
                if (cancel) {
                    buttonCancel.visibility = View.VISIBLE
                    buttonCancel.setOnClickListener(CustomDialogClickListener(this@CustomDialogFragment, 1))
                } else {
                    buttonCancel.visibility = View.GONE
                }
                builder.setView(dialogView)

                val alertDialog = builder.create()
                // Neither the back key nor a touch outside the dialog closes it.
                alertDialog.setCancelable(false)
                alertDialog.setCanceledOnTouchOutside(false)

                alertDialog
            }

    interface ClickCallback {
        fun onClick()
    }

    @Override
    override fun onResume() {
        super.onResume()

        // Full width and a fixed height
        dialog!!.window!!.attributes.run {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = resources.getDimensionPixelSize(R.dimen.popup_height)
            dialog!!.window!!.attributes = this
        }
    }

    class Factory {
        fun newInstance(titleOut: String, textOut: String, onClickListenerOut: ClickCallback): CustomDialogFragment {
            val result = CustomDialogFragment()
            val bundle = Bundle()
            bundle.putString("title", titleOut)
            bundle.putString("text", textOut)
            bundle.putBoolean("cancel", false)
            result.setArguments(bundle)
            listener = onClickListenerOut
            return result
        }
    }

    companion object {
        val factory = Factory()

        var listener: ClickCallback? = null
    }
}

/*
 * Shows an alert whose title and message come from the arguments bundle, with a single OK button.
 * That button uses DialogActionListener type 0, which only dismisses the fragment. Instances come
 * from newInstance, which goes through FACTORY and stores both strings under the keys "title" and
 * "message". onCreateDialog reads these with requireArguments, so a fragment built without
 * arguments throws IllegalStateException.
 */
package app.ui

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dallario.ifeeltherapist.R

class MessageDialogFragment : DialogFragment() {


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = requireArguments().getString("title")
        val message = requireArguments().getString("message")
        return AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, DialogActionListener(this, 0))
                .create()
    }

    /**
     * Commits allowing state loss so that showing still works after the host saved its state. An
     * IllegalStateException from the transaction is swallowed, and then nothing is shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    class MessageDialogFactory {
        fun newInstance(title: String, message: String): MessageDialogFragment {
            val fragment = MessageDialogFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            fragment.setArguments(args)
            return fragment
        }
    }

    companion object {
        @JvmField
        val FACTORY: MessageDialogFactory =
            MessageDialogFactory()

        fun newInstance(title: String, message: String) = FACTORY.newInstance(title, message)
    }
}

/*
 * After the layout is inflated, onViewCreated calls bindViews and then initViews, which subclasses
 * override. It also shows errors in a MessageDialogFragment and messages as short toasts.
 */
package base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.ui.MessageDialogFragment
import com.dallario.ifeeltherapist.R

/** Shared fragment base: binds the views once the layout exists, and shows errors and toasts. */
abstract class BaseFragment : Fragment() {

    open fun bindViews(view: View) {}

    open fun initViews(view: View) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViews runs first, so initViews can use the views it stored.
        bindViews(view)
        initViews(view)
    }

    fun showErrorDialog(message: String?) {
        // A null message falls back to synchronizing_error; the dialog is shown in the parent
        // manager with tag "error".
        MessageDialogFragment.FACTORY.newInstance(
            getString(R.string.synchronizing),
            message ?: getString(R.string.synchronizing_error)
        ).show(parentFragmentManager, "error")
    }

    fun showToast(message: String?) {
        // requireContext throws if the fragment is not attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}

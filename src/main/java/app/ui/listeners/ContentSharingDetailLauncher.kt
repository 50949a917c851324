/*
 * Opens the detail screen for a shared content item when it is tapped in the content list. The
 * item's id, the type code passed in by the adapter and a language are put into the detail
 * fragment's arguments. The detail fragment is then added over the current container in a
 * transaction that Back can undo.
 */
package app.ui.listeners

import android.os.Bundle
import app.chat.ContentAdapter
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment
import com.dallario.ifeeltherapist.fragments.ContentSharingFragment
import com.dallario.ifeeltherapist.fragments.PatientNoteEditFragment

class ContentSharingDetailLauncher(private val fragment: ContentSharingFragment) : ContentAdapter.OnContentClickListener {

    override fun onContentClick(content: ExerciseBO, type: Int) {
        val detailFragment = ContentSharingDetailFragment()
        val bundle = Bundle()
        bundle.putString("toolId", content.id)
        bundle.putInt("contentType", type)
        // Fall back to the current user's locale when the selected one is blank or missing
        var language: String? = fragment.viewModel.locale
        if (language != null && language.isBlank()) {
            // currentUser() is force-unwrapped, so this throws if no user is available at the
            // moment of the tap.
            language = App.accessor.currentUser()!!.locale
        }
        if (language == null) {
            language = App.accessor.currentUser()!!.locale
        }

        bundle.putString("toolLanguage", language)
        detailFragment.arguments = bundle

        // The fragment is added rather than replaced, so the list stays underneath and Back
        // returns to it. commitAllowingStateLoss lets the commit run even after the activity has
        // saved its state. activity!! throws if the fragment is already detached.
        fragment.activity!!.run {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            transaction.add(R.id.container, detailFragment)
            transaction.addToBackStack(PatientNoteEditFragment::class.simpleName)
            transaction.commitAllowingStateLoss()
        }
    }
}

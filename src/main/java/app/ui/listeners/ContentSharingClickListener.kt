/*
 * Handles a click on the content sharing detail screen according to the viewId it was built with.
 * The send branch hands the typed message and the tool arguments back to the calling activity and
 * closes it. The other two branches swap the play and pause buttons and drive the fragment's
 * audioPlayer.
 */
package app.ui.listeners

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.fragments.ContentSharingDetailFragment

/**
 * Click handling of the content sharing screen: 0 sends the message back,
 * 1 pauses the audio, anything else plays it.
 */
class ContentSharingClickListener(
    val fragment: ContentSharingDetailFragment,
    val viewId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (viewId) {
            0 -> {
                var toolMessage = fragment.editText.text.toString()
                // Messages longer than 8000 characters are cut to their first 8000; for example, a
                // message of 8500 characters keeps indices 0 to 7999.
                if (toolMessage.length > 8000) {
                    toolMessage = toolMessage.substring(0, 8000)
                }
                fragment.editText.setText("")
                val resultIntent = Intent()
                resultIntent.putExtra("toolId", fragment.requireArguments().getString("toolId"))
                resultIntent.putExtra("toolLanguage", fragment.requireArguments().getString("toolLanguage"))
                resultIntent.putExtra("toolMessage", toolMessage)
                resultIntent.putExtra("contentType", fragment.requireArguments().getInt("contentType"))
                // The keyboard is hidden only when some view holds focus, because the window token
                // is taken from that view.
                val focusedView: View? = fragment.requireActivity().currentFocus
                if (focusedView != null) {
                    val inputManager: InputMethodManager? = fragment.requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(focusedView.windowToken, 0)
                    }
                }
                // The result is set before finish so the caller receives RESULT_OK together with
                // the intent; clearing the viewModelStore first drops the activity's view models.
                fragment.requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                fragment.requireActivity().viewModelStore.clear()
                fragment.requireActivity().finish()
            }
            1 -> {
                fragment.buttonPause.visibility = View.GONE
                fragment.buttonPlay.visibility = View.VISIBLE
                fragment.audioPlayer?.pause()
            }
            else -> {
                // The first play prepares the podcast audio and clears isReady, so each later play
                // only resumes, and only once the player reports isPrepared.
                if (fragment.isReady) {
                    fragment.isReady = false
                    fragment.audioPlayer?.prepare((fragment.viewModel.podcast.value as ExerciseBO.PodcastBO).audio!!)
                } else if (fragment.audioPlayer!!.isPrepared) {
                    fragment.audioPlayer?.resume()
                }
                fragment.buttonPlay.visibility = View.GONE
                fragment.buttonPause.visibility = View.VISIBLE
            }
        }
    }
}

/*
 * Handles the lost-password screen's buttons. Modifier 0 pops the top back-stack entry to leave
 * the screen, and any other value sends the trimmed email to the view model's lostPassword.
 */
package app.ui.listeners

import android.view.View
import com.dallario.ifeeltherapist.fragments.LostPasswordFragment

class LostPasswordClickListener(val fragment: LostPasswordFragment, val modifier:Int) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (modifier) {
            CANCEL -> fragment.activity!!.supportFragmentManager.popBackStackImmediate()
            else ->  fragment.viewModel.lostPassword(fragment.email.text.toString().trim())
        }
    }

    companion object {
        protected val CANCEL = 0
    }

}

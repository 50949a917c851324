/*
 * Runs one of four settings-screen actions on click, chosen by the type code given at
 * construction: 0 opens ProfileActivity, 1 opens PinLockActivity with the "action" extra "save", 2
 * pushes a ChangePasswordFragment, and any other code logs out through the viewModel.
 */
package app.ui.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.PinLockActivity
import com.dallario.ifeeltherapist.activities.ProfileActivity
import com.dallario.ifeeltherapist.fragments.ChangePasswordFragment
import com.dallario.ifeeltherapist.fragments.SettingsFragment

/**
 * Click handler for the settings screen; [type] selects which action is run.
 */
class SettingsClickListener(@JvmField val fragment: SettingsFragment, @JvmField val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                fragment.startActivity(Intent(fragment.activity, ProfileActivity::class.java))
            }
            1 -> {
                val i = Intent(fragment.activity, PinLockActivity::class.java)
                i.putExtra("action", "save")
                fragment.startActivity(i)
            }
            2 -> {
                var newFragment: ChangePasswordFragment? = ChangePasswordFragment()
                val bundle = Bundle()
                if (fragment.viewModel.user.value != null) {
                    // The user id is passed as a string, so id 7 becomes "7". The argument is left
                    // out when no user is loaded.
                    bundle!!.putString("userId", "" + fragment.viewModel.user.value!!.id)
                }
                newFragment!!.setArguments(bundle)
                // The fragment is added over R.id.container rather than replacing it, with slide
                // animations and a back-stack entry so Back pops it. commitAllowingStateLoss lets
                // the commit run after state is saved, but the transaction can then be lost when
                // state is restored.
                fragment.getActivity()!!.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .add(R.id.container, newFragment)
                        .addToBackStack("")
                        .commitAllowingStateLoss()
            }
            else -> {
                fragment.viewModel.logout()
            }
        }
    }
}

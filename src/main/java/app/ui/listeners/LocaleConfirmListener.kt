/*
 * When the dialog is confirmed, takes the locale selected in the profile's localeGroup and passes
 * it to the view model's updateUser, with the user's id as a string.
 */
package app.ui.listeners

import app.ui.CustomDialogFragment
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.ProfileFragment

class LocaleConfirmListener(val fragment: ProfileFragment, val user: UserBO) :
    CustomDialogFragment.ClickCallback {

    override fun onClick() {
        val locale = fragment.localeGroup.selectedItem as MyLocaleBO
        fragment.viewModel.updateUser("" + user.id, locale.locale)
    }
}

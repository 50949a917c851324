/*
 * Confirm button for an AchievementDialog that has hour and minute spinners. It dismisses the
 * dialog and then notifies the dialog's listener, cast to a callback type chosen by type. Both
 * spinners must hold numeric strings, or toInt throws NumberFormatException after the dialog is
 * already gone.
 */
package app.ui

import android.view.View
import android.widget.Spinner
import com.dallario.ifeeltherapist.fragments.CalendarVideoEventCreateFragment
import com.dallario.ifeeltherapist.fragments.ScheduledVideocallCreateFragment

class SpinnerConfirmListener(
    val owner: AchievementDialog,
    val hourSpinner: Spinner,
    val minuteSpinner: Spinner,
    val type: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                owner.dismiss()
                
                // A null listener, or one of any other type, makes this cast throw once the dialog
                // has closed. For example, hour "09" and minute "30" arrive as 9 and 30.
                val listener = owner.listener as ScheduledVideocallCreateFragment.OnDateTimeSetListener
                listener.onDateTimeSet(
                    (hourSpinner.selectedItem as String).toInt(),
                    (minuteSpinner.selectedItem as String).toInt()
                )
            }
            else -> {
                owner.dismiss()
                
                // Every type other than 0 expects this callback type, and it is notified with no
                // arguments.
                val listener = owner.listener as CalendarVideoEventCreateFragment.EventActionListener
                // The selected values are parsed but not passed on
                (hourSpinner.selectedItem as String).toInt()
                (minuteSpinner.selectedItem as String).toInt()
                listener.onEventAction()
            }
        }
    }
}

/*
 * Copies the half-hour spinner index into HalfHourTimePickerDialog: index 1 becomes minute 30 and
 * any other index 0. It then raises minuteSet so that onClick uses this value.
 */
package app.ui

import android.widget.NumberPicker

class MinuteValueChangeListener(val owner: HalfHourTimePickerDialog) : NumberPicker.OnValueChangeListener {
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        owner.minute = when(newVal) {
            1 -> 30
            else -> 0
        }
        owner.minuteSet = true
    }
}

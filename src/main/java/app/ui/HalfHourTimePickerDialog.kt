/*
 * Makes a 24-hour TimePickerDialog whose minute spinner offers only 00 and 30. When attached, it
 * finds the platform's inner TimePicker and minute NumberPicker by system resource id, narrows
 * that spinner to two indices and hooks MinuteValueChangeListener to it. That listener writes the
 * chosen minute into minute and sets minuteSet. On the positive button, onClick combines the
 * picker's hour with that minute and calls listener.
 */
package app.ui

import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.View
import android.widget.NumberPicker
import android.widget.TimePicker

class HalfHourTimePickerDialog(
    context: Context,
    val listener: TimePickerDialog.OnTimeSetListener?,
    hourOfDay: Int, initialMinute: Int
) : TimePickerDialog(
    context, android.R.style.Theme_Holo_Light_Dialog,
    listener, hourOfDay, initialMinute, true
) {
    /**
     * Null until onAttachedToWindow finds the view, and stays null if the system id is missing. In
     * that case the positive button reports nothing.
     */
    private var timePicker: TimePicker? = null
    var minute: Int = 0
    /**
     * False until the spinner is moved. Until then onClick derives the minute from the picker's
     * current index instead of minute.
     */
    var minuteSet: Boolean = false
    
    val minuteChangeListener = MinuteValueChangeListener(this)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val timePickerField = Resources.getSystem().getIdentifier("timePicker", "id", "android")
        timePicker = findViewById(timePickerField)
        if (timePicker != null) {
            // A missing minute view or one of another type throws on the cast. The exception is
            // caught and printed, and the spinner is left as the platform built it.
            try {
                val miField = Resources.getSystem().getIdentifier("minute", "id", "android")
                val mMinuteSpinner = timePicker!!.findViewById<View>(miField) as NumberPicker
                mMinuteSpinner.minValue = 0
                // With min 0 and max 1 there are two indices, matching the two displayedValues
                // entries: index 0 shows 00 and index 1 shows 30.
                mMinuteSpinner.maxValue = 1
                val displayedValues = arrayOf("00", "30")
                mMinuteSpinner.displayedValues = displayedValues
                mMinuteSpinner.setOnValueChangedListener(minuteChangeListener)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces TimePickerDialog's own button handling, so listener is called only from here.
     */
    override fun onClick(di: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> if (timePicker != null) {
                val hour = timePicker!!.hour
                val minute = if(minuteSet) { this.minute }
                else {
                    // The untouched picker reports an index, not real minutes. For example, index
                    // 1 maps to 30, and anything else maps to 0.
                    if (timePicker!!.minute == 1) { 30 }
                    else { 0 }
                }

                if (listener != null) {
                    listener.onTimeSet(timePicker, hour, minute)
                }
            }
            // Other buttons are ignored.
            DialogInterface.BUTTON_NEGATIVE -> cancel()
        }
    }
}

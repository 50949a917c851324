package com.dallario.ifeeltherapist.fragments

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * A date picker above a 24-hour time picker; getValue() is the chosen minute.
 */
class DateTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val datePicker = DatePicker(context)
    val timePicker = TimePicker(context)

    init {
        orientation = VERTICAL
        timePicker.setIs24HourView(true)
        addView(datePicker)
        addView(timePicker)
    }

    fun getValue(): Value = Value(
        LocalDateTime.of(datePicker.year, datePicker.month + 1, datePicker.dayOfMonth, timePicker.hour, timePicker.minute)
    )

    class Value(val dateTime: LocalDateTime) {
        /** Epoch milliseconds of the chosen minute at the given second, in the device's zone. */
        fun atSeconds(seconds: Int): Long =
            dateTime.withSecond(seconds).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}

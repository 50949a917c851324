/*
 * Handles calendar event long presses by doing nothing.
 */
package com.dallario.ifeeltherapist.fragments

import app.chat.CalendarEventAdapter

class NoOpCalendarListener : CalendarEventAdapter.EventLongPressListener {

    override fun onEventLongClick() {
        // Ignore
    }
}

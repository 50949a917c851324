/*
 * Passes a long press on a calendar row to the adapter's long-click callback and returns true, so
 * the press is consumed.
 */
package app.chat

import android.view.View

class EventLongClickHandler : View.OnLongClickListener {
    private lateinit var adapter: CalendarEventAdapter
    private var position = 0

    constructor(adapter: CalendarEventAdapter, position: Int) {
        this.adapter = adapter
        this.position = position
    }

    override fun onLongClick(v: View?): Boolean {
        (adapter.longClickListener).onEventLongClick()
        return true
    }
}

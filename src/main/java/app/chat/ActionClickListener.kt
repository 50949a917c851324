/*
 * Passes a tap on a calendar row to the adapter's EventClickListener. Only type 0 is handled: it
 * casts the stored adapter to CalendarEventAdapter and the payload to VideoEventBO, and any other
 * type does nothing.
 */
package app.chat

import android.view.View
import com.dallario.ifeeltherapist.domain.VideoEventBO

class ActionClickListener : View.OnClickListener {
    private var type: Int = 0
    private lateinit var adapter: Any
    private var payload: Any
    private var position = 0

    constructor(adapter: Any, position: Int, payload: Any, type: Int) {
        this.adapter = adapter
        this.position = position
        this.payload = payload
        this.type = type
    }

    override fun onClick(v: View?) {
        when (type) {
            0 -> ((adapter as (CalendarEventAdapter)).clickListener).onEventClick((payload as (VideoEventBO)))
        }
    }
}

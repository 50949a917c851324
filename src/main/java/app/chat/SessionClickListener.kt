/*
 * Reports a tap to the adapter's SessionSelectListener with the stored position and the adapter's
 * current session list. Both type branches make the same call, so type does not change the
 * outcome.
 */
package app.chat

import android.view.View

class SessionClickListener : View.OnClickListener {
    private var type: Int = 0
    private lateinit var adapter: VideoSessionAdapter
    private var position = 0

    constructor(adapter: VideoSessionAdapter, position: Int, type: Int) {
        this.adapter = adapter
        this.position = position
        this.type = type
    }

    override fun onClick(v: View?) {
        when (type) {
            0 -> (adapter.listener)
                .onSessionSelected(position, adapter.sessions)
            else -> (adapter.listener)
                .onSessionSelected(position, adapter.sessions)
        }
    }
}

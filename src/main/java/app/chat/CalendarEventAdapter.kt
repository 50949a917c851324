/*
 * Shows a list of VideoEventBO items as calendar rows in a RecyclerView, each with a start time,
 * an end time, a label and a coloured bar. Every bind creates new ActionClickListener and
 * EventLongClickHandler objects for the row. These read clickListener and longClickListener back
 * from this adapter, so taps reach the callbacks passed to the constructor. The events list is
 * kept by reference, so changes to it appear only after the caller notifies the adapter.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonUtils
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideoEventBO

class CalendarEventAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder?> {
    lateinit var inflater: LayoutInflater
    lateinit var events: List<VideoEventBO>
    lateinit var context: Context
    lateinit var clickListener: EventClickListener
    lateinit var longClickListener: EventLongPressListener

    interface EventClickListener {
        fun onEventClick(event: VideoEventBO)
    }

    interface EventLongPressListener {
        fun onEventLongClick()
    }

    constructor(
        inflater: LayoutInflater, events: List<VideoEventBO>,
        context: Context, clickListener: EventClickListener,
        longClickListener: EventLongPressListener
    ) {
        this.inflater = inflater
        this.events = events
        this.context = context
        this.clickListener = clickListener
        this.longClickListener = longClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as EventViewHolder
        val event = this.events[position]
        // A non-blank patient name marks a booked slot, and typeOfEvent must then be non-null. The
        // label joins the name and the capitalised event type, so patientName "P" with typeOfEvent
        // "consult" reads "P (Consult)". Any other row shows the available string with the
        // aquamarine bar.
        if (!event.patientName.isNullOrBlank()) {
            vh.eventName.text = event.patientName!! + " (" + event.typeOfEvent!!
                .replaceFirstChar { it.uppercase() } + ")"
            vh.colorBar.setBackgroundColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.colorAccent
                )
            )
        } else {
            vh.eventName.text = this.context.getString(R.string.calendar_available)
            vh.colorBar.setBackgroundColor(
                ContextCompat.getColor(
                    this.context,
                    R.color.color_primary_aquamarine
                )
            )
        }
        // Both times come from ISO 8601 strings that CommonUtils turns into time-only text.
        vh.startTime.text = CommonUtils.convertIso8601ToTime(event.startTime)
        vh.endTime.text = CommonUtils.convertIso8601ToTime(event.timeEnd)

        // Listeners are rebuilt on every bind, so a recycled row always carries its current
        // position and event.
        vh.container.setOnClickListener(
            ActionClickListener(
                adapter = this, position = position,
                payload = event, type = 0
            )
        )

        vh.container.setOnLongClickListener(
            EventLongClickHandler(
                adapter = this,
                position = position
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = this.inflater.inflate(R.layout.item_calendar_hour, parent, false)
        return EventViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.events.size
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var startTime: TextView = itemView.findViewById(R.id.start_time)
        var endTime: TextView = itemView.findViewById(R.id.end_time)
        var eventName: TextView = itemView.findViewById(R.id.event)
        var colorBar: LinearLayout = itemView.findViewById(R.id.color_bar)
        var container: RelativeLayout = itemView.findViewById(R.id.layout)
    }
}

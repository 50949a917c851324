/*
 * Shows NoteBO rows with a reformatted creation time, an optional title and the body. Taps are
 * routed through ItemClickListener with the NOTES kind to clickListener. onCreateViewHolder
 * inflates item_note, and NoteViewHolder looks up its four views once. onBindViewHolder then fills
 * them per position. getItemCount reads notes.size, so the list passed in decides the row count.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.NoteBO
import org.joda.time.format.DateTimeFormat

class NotesAdapter(var inflater: LayoutInflater, var notes: List<NoteBO>, context: Context, var clickListener:NoteClickListener ): RecyclerView.Adapter<RecyclerView.ViewHolder?>(){
    /**
     * createdAt must match this pattern exactly, including milliseconds and a zone offset.
     * Otherwise parseDateTime throws IllegalArgumentException and the bind fails.
     */
    private val isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * The display drops seconds and milliseconds, giving day/month/four-digit year, then
     * hours:minutes on a 24-hour clock.
     */
    private val displayFormat = "dd/MM/yyyy HH:mm"

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as NoteViewHolder
        val bo = notes[position]
        // Both formatters are rebuilt on every bind. Without withOffsetParsed, Joda puts the
        // parsed instant in the default time zone, so the printed time follows the device zone
        // rather than the offset in the string.
        val inFormatter = DateTimeFormat.forPattern(isoFormat)
        val outFormatter = DateTimeFormat.forPattern(displayFormat)
        viewHolder.createdAtView.setText(outFormatter.print(inFormatter.parseDateTime(bo.createdAt)))
        // Null and empty titles are both hidden. The title is set back to VISIBLE explicitly
        // because a recycled holder may still be GONE from an earlier untitled note.
        if (bo.title != null && bo.title != "") {
            viewHolder.titleView.setVisibility(View.VISIBLE)
            viewHolder.titleView.setText(bo.title)
        } else {
            viewHolder.titleView.setVisibility(View.GONE)
        }
        viewHolder.bodyView.setText(bo.body)

        viewHolder.layoutView.setOnClickListener(ItemClickListener(this, position, ItemClickListener.Companion.NOTES))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_note, parent, false)
        // The !! is there because the inflater call is typed as possibly null here.
        return NoteViewHolder(view!!)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    inner class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val createdAtView: TextView
        val titleView: TextView
        val bodyView: TextView
        val layoutView: RelativeLayout

        init {
            createdAtView = itemView.findViewById(R.id.created_at)
            titleView = itemView.findViewById(R.id.title)
            bodyView = itemView.findViewById(R.id.body)
            layoutView = itemView.findViewById(R.id.layout)
        }
    }

    /**
     * Receives the adapter position of the tapped note.
     */
    interface NoteClickListener {
        fun onItemClick(position: Int)
    }
}

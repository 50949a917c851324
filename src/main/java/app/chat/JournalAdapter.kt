/*
 * Binds each JournalBO to a row inflated from item_journal, choosing the row's image, title and
 * text by whether the entry has a tool, a mood or neither. The stored date is parsed with the ISO
 * pattern and reprinted in display form. Images load through Glide from a URL built by
 * App.accessor.buildGlideUrl. Each bind gives the row a new app.chat.ItemClickListener, built from
 * this adapter, the row's position and the JOURNAL kind.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.journal.JournalBO
import org.joda.time.format.DateTimeFormat

/**
 * One row per journal entry: a mood entry shows its emoji, mood and comment; a tool entry shows
 * the tool's image and title. Tapping a row reports its position.
 */
class JournalAdapter(
    private val inflater: LayoutInflater,
    var journals: List<JournalBO>,
    private val context: Context,
    private val glide: RequestManager,
    val clickListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Joda pattern for journal.date as stored, with the offset written as +HHMM after the
     * milliseconds.
     */
    private val isoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * Form shown in the row: day/month/year, then 24-hour hours and minutes.
     */
    private val displayFormat = "dd/MM/yyyy HH:mm"

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        JournalViewHolder(inflater.inflate(R.layout.item_journal, parent, false))

    /**
     * The cast holds because onCreateViewHolder only ever creates JournalViewHolder rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as JournalViewHolder
        val journal = journals[position]
        val tool = journal.tool
        // A tool entry shows the tool's image, any other entry its emoji.
        val image = if (tool != null) tool.image else journal.emoji
        // A tool wins over a mood, and a mood over the entry's own title.
        viewHolder.title.text = when {
            tool != null -> tool.title
            journal.mood != null -> context.getString(R.string.i_feel_detail_journal, journal.mood.body)
            else -> journal.title
        }
        viewHolder.text.text = if (tool != null) tool.description else journal.comment
        // An empty or blank text is hidden, so the row takes no room for it.
        viewHolder.text.visibility = if (viewHolder.text.text.isNullOrBlank()) View.GONE else View.VISIBLE
        // A date that does not match the ISO pattern makes Joda throw IllegalArgumentException,
        // and the raw stored string is shown instead.
        viewHolder.date.text = try {
            DateTimeFormat.forPattern(displayFormat)
                .print(DateTimeFormat.forPattern(isoFormat).parseDateTime(journal.date))
        } catch (e: IllegalArgumentException) {
            journal.date
        }
        // For an empty image, the pending load is cancelled and the drawable removed, so a
        // recycled row does not keep the previous entry's picture.
        if (image.isNotEmpty()) {
            glide.load(App.accessor.buildGlideUrl(image)).into(viewHolder.image)
        } else {
            glide.clear(viewHolder.image)
            viewHolder.image.setImageDrawable(null)
        }
        viewHolder.layout.setOnClickListener(
            app.chat.ItemClickListener(this, position, app.chat.ItemClickListener.JOURNAL)
        )
    }

    override fun getItemCount(): Int = journals.size

    inner class JournalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layout: LinearLayout = itemView.findViewById(R.id.layout)
        val image: ImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val text: TextView = itemView.findViewById(R.id.text)
        val date: TextView = itemView.findViewById(R.id.date)
    }
}

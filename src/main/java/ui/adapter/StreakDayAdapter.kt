/*
 * Shows a row of numbered streak days, one per entry in imageUrls, with separators between
 * neighbouring days and either a loaded image or a placeholder for each day.
 */
package ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R

class StreakDayAdapter(
    private val mInflater: LayoutInflater,
    private val imageUrls: List<String?>,
    private val glide: RequestManager
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_streak_day, parent, false)
        return StreakDayViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as StreakDayViewHolder
        // An entry may be null or empty, and such a day shows the placeholder.
        val url = imageUrls[position]

        val day = position + 1

        holder1.number.text = day.toString()

        // The first day hides its left separator and the last day hides its right one. With 3
        // URLs, day 1 hides left, day 3 hides right, and day 2 shows both, while a single day
        // hides both. Both branches set visibility because holders are recycled.
        if (position == 0) {
            holder1.separatorLeft.visibility = View.GONE
        } else {
            holder1.separatorLeft.visibility = View.VISIBLE
        }

        if (day == imageUrls.size) {
            holder1.separatorRight.visibility = View.GONE
        } else {
            holder1.separatorRight.visibility = View.VISIBLE
        }

        // Reset on every bind so a recycled holder shows its image.
        holder1.image.visibility = View.VISIBLE

        if (url.isNullOrEmpty()) {
            // Clearing cancels any Glide load still pending for this recycled view, so a late
            // image cannot replace the placeholder.
            glide.clear(holder1.image)
            holder1.image.setImageResource(R.drawable.ic_no_face)
        } else {
            // The stored value goes through imageUrlProvider before Glide loads it.
            glide.load(App.accessor.imageUrlProvider().getImageUrl(url)).into(holder1.image)
        }
    }

    override fun getItemCount() = imageUrls.size

    inner class StreakDayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.number)

        val separatorLeft: View = itemView.findViewById(R.id.separator_left)
        val separatorRight: View = itemView.findViewById(R.id.separator_right)

        val image: ImageView = itemView.findViewById(R.id.imageview)
    }
}

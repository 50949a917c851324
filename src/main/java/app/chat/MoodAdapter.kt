/*
 * Shows moods as RecyclerView rows and reports a tapped mood to the listener given at
 * construction. Each row's text is the mood body, and its background is tinted with the mood's
 * color. Rows are inflated from item_insights_mood with the inflater passed in.
 */
package app.chat

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.MoodBO

class MoodAdapter(private val mInflater: LayoutInflater,
                  private val moods: List<MoodBO>,
                  private val listener: OnMoodClickListener,
                  context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnMoodClickListener { //Toda actividad que lo implemente debe definir esto
        fun onMoodClick(moodBO: MoodBO)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MoodViewHolder
        val mood = moods[position]
        viewHolder.title.text = mood.body
        // An alpha of 51 out of 255 is 20% opacity, so the tint is a pale shade of the mood color;
        // a color string that parseColor cannot read throws.
        val color = ColorStateList.valueOf(Color.parseColor(mood.color)).withAlpha(51)
        viewHolder.container.backgroundTintList = color
        // The click listener is replaced on every bind, so a recycled row reports its current mood
        // rather than the one it showed before.
        viewHolder.container.setOnClickListener { listener.onMoodClick(mood) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = mInflater.inflate(R.layout.item_insights_mood, parent, false)
        return MoodViewHolder(itemView)
    }

    override fun getItemCount() = moods.size

    inner class MoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a view id missing from the layout fail as soon as the holder is created.
         */
        val title = itemView.findViewById<TextView>(R.id.title)!!
        val container = itemView.findViewById<LinearLayout>(R.id.layout)!!
    }
}

/*
 * Shows a list of AchievementBO items as RecyclerView rows with title, description and an image
 * loaded through Glide. onCreateViewHolder inflates item_achievement and looks up the row's views
 * once in AchievementViewHolder, and onBindViewHolder fills them for each position. A tap on a row
 * goes through an ItemClickListener with the ACHIEVEMENTS kind, which casts back to this adapter
 * and calls its clickListener with the row position.
 */
package app.chat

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
import com.dallario.ifeeltherapist.domain.AchievementBO

class AchievementsAdapter(
    var inflater: LayoutInflater,
    var achievements: List<AchievementBO>,
    var glide: RequestManager,
    var clickListener: AchievementClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns AchievementViewHolder and
        // the adapter has a single view type.
        val viewHolder: AchievementViewHolder = holder as AchievementViewHolder
        val bo: AchievementBO = achievements.get(position)
        viewHolder.titleView.setText(bo.title)
        viewHolder.descriptionView.setText(bo.description)
        viewHolder.imageView.setVisibility(View.VISIBLE)
        // The !! throws a NullPointerException for any achievement whose image is null, so every
        // item must carry one.
        glide.load(App.accessor.getInstance().buildGlideUrl(bo.image!!))
            .into(viewHolder.imageView)
        // The position is captured at bind time, so a tap reports the index the row had when it
        // was last bound.
        viewHolder.layoutView.setOnClickListener(
            ItemClickListener(
                this,
                position,
                ItemClickListener.Companion.ACHIEVEMENTS
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = inflater.inflate(R.layout.item_achievement, parent, false)
        return AchievementViewHolder(view)
    }

    override fun getItemCount(): Int {
        return achievements.size
    }

    inner class AchievementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(R.id.title)
        var descriptionView: TextView = itemView.findViewById(R.id.text)
        var imageView: ImageView = itemView.findViewById(R.id.image)
        var layoutView: LinearLayout = itemView.findViewById(R.id.layout_achievement)
    }

    /**
     * Receives the adapter position of the tapped achievement row.
     */
    interface AchievementClickListener {
        fun onItemClick(position: Int)
    }
}

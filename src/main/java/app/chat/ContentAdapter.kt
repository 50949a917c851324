/*
 * Lists podcasts, exercises and pills from one MixedToolsBO as image cards in a RecyclerView. The
 * type filter picks a single list or, in mixed mode, the three lists joined in the order podcasts,
 * exercises, pills, and getItemCount and onBindViewHolder must agree on that order for positions
 * to map correctly. Each bind loads the card image through Glide with crop and rounded corners,
 * sets an icon and label for the item's kind, and attaches a ViewClickListener that carries the
 * item and a kind code.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.ExerciseBO.ExercisesBO
import com.dallario.ifeeltherapist.domain.ExerciseBO.PillsBO
import com.dallario.ifeeltherapist.domain.ExerciseBO.PodcastBO
import com.dallario.ifeeltherapist.domain.exercise.MixedToolsBO
import kotlin.jvm.internal.Ref

/**
 * All constructor properties are var, so content, type and the collaborators can be swapped after
 * creation; the adapter reads them afresh on each count and bind.
 */
class ContentAdapter(var content: MixedToolsBO, var type: Int?, var context: Context, var glide: RequestManager, var clickListener: OnContentClickListener) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder?>() {
    interface OnContentClickListener {
        fun onContentClick(exercise: ExerciseBO, type: Int)
    }

    // type 1 shows podcasts, 2 exercises, 3 pills, anything else all of them
    override fun getItemCount(): Int {
        // Every branch uses !!, so a null list for the chosen type, or any null list in mixed
        // mode, throws NullPointerException. Example: 2 podcasts, 3 exercises and 1 pill give 6 in
        // mixed mode and 3 with type 2.
        var size = 0
        size = if (type == 1) {
            content.podcasts!!.size
        } else if (type == 2) {
            content.exercises!!.size
        } else if (type == 3) {
            content.pills!!.size
        } else {
            content.podcasts!!.size + content.exercises!!.size + content.pills!!.size
        }
        return size
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val items: List<ExerciseBO>
        if (type == 1) {
            items = content.podcasts!!
        } else if (type == 2) {
            items = content.exercises!!
        } else if (type == 3) {
            items = content.pills!!
        } else {
            // The joined list is rebuilt on every bind. With 2 podcasts, 3 exercises and 1 pill,
            // position 4 maps to the third exercise and position 5 to the pill.
            items = content.podcasts!! + content.exercises!! + content.pills!!
        }
        val exerciseBO: ExerciseBO = items.get(position)
        // An empty title collapses the view with GONE, and a non-empty one sets VISIBLE again,
        // which a recycled holder needs after it has shown an empty title.
        if (exerciseBO.title.length > 0) {
            holder.title.setVisibility(View.VISIBLE)
            holder.title.setText(exerciseBO.title)
        } else {
            holder.title.setVisibility(View.GONE)
        }
        // The kind code is kept in a mutable box and stays -1 in mixed mode when the item is none
        // of the three subclasses.
        val contentType = Ref.IntRef()
        contentType.element = -1
        if (type == 1) {
            // Type 1 casts every item to PodcastBO, so any other subclass throws
            // ClassCastException, and a null backgroundUrl fails on !!. CenterCrop runs before
            // RoundedCorners, so the corners are rounded on the cropped image.
            glide.load(App.Companion.instance.buildGlideUrl((exerciseBO as PodcastBO).backgroundUrl!!))
                    .transform(CenterCrop(), RoundedCorners(25))
                    .into(holder.image)
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_headphones))
            holder.typeLabel.setText(context.getString(R.string.podcast))
            contentType.element = 1
        } else if (type == 2) {
            // Type 2 loads the exercise image without the blank check that mixed mode applies.
            glide.load(App.Companion.instance.buildGlideUrl((exerciseBO as ExercisesBO).image!!))
                    .transform(CenterCrop(), RoundedCorners(25))
                    .into(holder.image)
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_weight))
            holder.typeLabel.setText(context.getString(R.string.exercise))
            contentType.element = 2
        } else if (type == 3) {
            val pillsBO: PillsBO = exerciseBO as PillsBO
            // A pill prefers its thumbnail and falls back to its background. When both are blank,
            // the image view is cleared.
            if (!pillsBO.thumbnailUrl.isBlank()) {
                glide.load(App.Companion.instance.buildGlideUrl(pillsBO.thumbnailUrl!!))
                        .transform(CenterCrop(), RoundedCorners(25))
                        .into(holder.image)
            } else if (!pillsBO.backgroundUrl.isBlank()) {
                glide.load(App.Companion.instance.buildGlideUrl(pillsBO.backgroundUrl!!))
                        .transform(CenterCrop(), RoundedCorners(25))
                        .into(holder.image)
            } else {
                // Clearing cancels any pending load and empties the view, so a recycled card does
                // not keep the previous item's picture.
                glide.clear(holder.image)
            }
            holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pill))
            holder.typeLabel.setText(context.getString(R.string.pill))
            contentType.element = 3
        } else {
            // Mixed mode decides the kind from the item's runtime class rather than from type, so
            // each element of the joined list gets its own image source, icon and label.
            if (exerciseBO is PodcastBO) {
                glide.load(App.Companion.instance.buildGlideUrl((exerciseBO as PodcastBO).backgroundUrl!!))
                        .transform(CenterCrop(), RoundedCorners(25))
                        .into(holder.image)
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_headphones))
                holder.typeLabel.setText(context.getString(R.string.podcast))
                contentType.element = 1
            } else if (exerciseBO is ExercisesBO) {
                // A blank exercise image clears the view instead of being loaded.
                if (!(exerciseBO as ExercisesBO).image.isBlank()) {
                    glide.load(App.Companion.instance.buildGlideUrl((exerciseBO as ExercisesBO).image!!))
                            .transform(CenterCrop(), RoundedCorners(25))
                            .into(holder.image)
                } else {
                    glide.clear(holder.image)
                }
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_weight))
                holder.typeLabel.setText(context.getString(R.string.exercise))
                contentType.element = 2
            } else if (exerciseBO is PillsBO) {
                val pillsBO: PillsBO = exerciseBO as PillsBO
                if (!pillsBO.thumbnailUrl.isBlank()) {
                    glide.load(App.Companion.instance.buildGlideUrl(pillsBO.thumbnailUrl!!))
                            .transform(CenterCrop(), RoundedCorners(25))
                            .into(holder.image)
                } else if (!pillsBO.backgroundUrl.isBlank()) {
                    glide.load(App.Companion.instance.buildGlideUrl(pillsBO.backgroundUrl!!))
                            .transform(CenterCrop(), RoundedCorners(25))
                            .into(holder.image)
                } else {
                    glide.clear(holder.image)
                }
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pill))
                holder.typeLabel.setText(context.getString(R.string.pill))
                contentType.element = 3
            }
        }
        // A new listener replaces the old one on each bind, so a recycled card reports the item it
        // now shows; the listener receives the adapter, the item, the kind code box and the fixed
        // selector 1.
        holder.layoutCard.setOnClickListener(ViewClickListener(this, exerciseBO, contentType, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        val view: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content, parent, false)
        return ContentViewHolder(view)
    }

    /**
     * Views are looked up once when the holder is created, so binding only has to set their
     * content.
     */
    inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val title: TextView
        val image: ImageView
        val typeLabel: TextView
        val layoutCard: RelativeLayout

        init {
            icon = itemView.findViewById<ImageView>(R.id.icon)
            title = itemView.findViewById<TextView>(R.id.title)
            image = itemView.findViewById<ImageView>(R.id.image)
            typeLabel = itemView.findViewById<TextView>(R.id.type)
            layoutCard = itemView.findViewById<RelativeLayout>(R.id.layout_card)
        }
    }
}

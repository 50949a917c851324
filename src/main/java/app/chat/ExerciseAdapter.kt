/*
 * Binds a list of exercises to RecyclerView rows, each showing a title, an optional remote image
 * loaded through Glide, an optional background color and either a lock overlay or a type icon.
 * onCreateViewHolder inflates a row and caches its views in the holder, and onBindViewHolder fills
 * them from the exercise at that position.
 */
package app.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.ExerciseBO
import app.util.CommonUtils

class ExerciseAdapter(inflater: LayoutInflater, var exercises: List<ExerciseBO.ExercisesBO>,
                      var activity: BaseActivity,
                      var glide: RequestManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ExerciseViewHolder
        val exerciseBO = exercises[position]
        viewHolder.title.text = exerciseBO.title
        // The image loads only when the string is non-empty; a null image counts as length 0, so
        // the null assertion below is never reached with null.
        if (CommonUtils.isTrue(exerciseBO.image?.length ?: 0 > 0)) {
            glide.load(App.getInstance().buildGlideUrl(exerciseBO.image!!)).into(viewHolder.image)
        } else {
            // Clearing cancels any Glide request left from the row's previous binding, so a
            // recycled row does not later show another exercise's image.
            glide.clear(viewHolder.image)
            viewHolder.image.setImageDrawable(null)
        }
        // Color.parseColor throws IllegalArgumentException for a non-empty string it cannot read,
        // such as one without a leading '#'.
        if (CommonUtils.isTrue(exerciseBO.color?.length ?: 0 > 0)) {
            viewHolder.title.setBackgroundColor(Color.parseColor(exerciseBO.color))
        } else {
            viewHolder.title.background = null
        }
        // An alpha of 200 out of 255 makes the color partly transparent; with no color the
        // background is null and this step is skipped.
        viewHolder.title.background?.alpha = 200
        // The icon is set only for unlocked exercises: "write" and "breath" share one drawable,
        // "audio" and "podcast" another, and every other type gets the read icon.
        if (!exerciseBO.lock) when (exerciseBO.type) {
            "write" -> viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_exercise))
            "breath" -> viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_exercise))
            "audio" -> viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mindfulness))
            "podcast" -> viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mindfulness))
            else -> viewHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_read))
        }
        // The overlay and the icon layout exclude each other: a locked exercise shows only the
        // overlay, and an unlocked one shows only the icon.
        viewHolder.lockLayout.visibility = if (CommonUtils.isTrue(exerciseBO.lock)) View.VISIBLE else View.GONE
        viewHolder.iconLayout.visibility = if (exerciseBO.lock != false) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_exercise, parent, false)
        return ExerciseViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return exercises.size
    }

    inner class ExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once when the holder is created; !! turns an id missing from
         * item_exercise into an immediate NullPointerException.
         */
        val title = itemView.findViewById<TextView>(R.id.title)!!
        val image = itemView.findViewById<ImageView>(R.id.image)!!
        val lockLayout = itemView.findViewById<RelativeLayout>(R.id.lock)!!
        val done = itemView.findViewById<RelativeLayout>(R.id.done)!!
        val iconLayout = itemView.findViewById<RelativeLayout>(R.id.layout_icon)!!
        val icon = itemView.findViewById<ImageView>(R.id.icon)!!
    }
}

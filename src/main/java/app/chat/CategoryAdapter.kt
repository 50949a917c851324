/*
 * Shows a list of score categories, one row per entry, with a title, percentage text, progress bar
 * and an image loaded through Glide. onCreateViewHolder inflates the row layout, and
 * CategoryViewHolder looks up the row's views once. onBindViewHolder then fills those views from
 * the category at the given position. A tap on the row passes that position to the listener
 * supplied in the constructor.
 */
package app.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.ScoreCategoryBO

class CategoryAdapter(var mInflater: LayoutInflater,
                      var categories: List<ScoreCategoryBO>,
                      var glide: RequestManager,
                      var itemClickListener: CategoryClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reads itemClickListener on every access, so a listener assigned later is returned here too.
     */
    val clickListener get() = itemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder creates only CategoryViewHolder instances.
        val categoryHolder = holder as CategoryViewHolder
        val category = categories[position]
        categoryHolder.titleView.text = category.title
        categoryHolder.percentageView.text = "${category.percentage} %"

        // percentage is text: "75" shows as "75 %" and sets progress to 75, while text that is not
        // a plain integer makes parseInt throw during binding.
        val percentage = Integer.parseInt(category.percentage)
        categoryHolder.progressBar.progress = percentage

        // The lambda keeps the position from this bind, and the listener gets it as an index into
        // categories.
        categoryHolder.layoutCategory.setOnClickListener { itemClickListener.onItemClick(position) }

        glide.load(App.accessor.buildGlideUrl(category.image))
                .into(categoryHolder.imageView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mInflater.inflate(R.layout.item_score_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount() = categories.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val percentageView: TextView = itemView.findViewById(R.id.percentage)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
        val layoutCategory: RelativeLayout = itemView.findViewById(R.id.layout_category)
    }

    interface CategoryClickListener {
        fun onItemClick(position: Int)
    }
}

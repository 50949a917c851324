/*
 * Feeds a spinner with MyLocaleBO entries, each shown as its name plus an image loaded through
 * Glide. The closed view and the dropdown rows share the item_locale layout and the same binding
 * in getView. A row is inflated only when Android passes no recycled convertView. Otherwise the
 * recycled view is rebound in place.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.MyLocaleBO

class LocalesSpinnerAdapter(
    var locales: List<MyLocaleBO>,
    internal val glide: RequestManager,
    internal val context: Context
) :
    ArrayAdapter<MyLocaleBO>(context, 0, locales) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.item_locale, parent, false)
        }
        // This reuses a holder from the recycled view's tag, otherwise it builds a new one around
        // view. The two lookups below run either way, so the holder's fields always point at this
        // view's children.
        val holder = (convertView?.tag as? LocaleViewHolder) ?: LocaleViewHolder(view!!)
        holder.imageView = view!!.findViewById(R.id.image)
        holder.titleView = view.findViewById(R.id.title)
        val bo = locales[position]
        holder.titleView.text = bo.name
        // Unlike the achievements adapter, bo.image is passed without a null check.
        glide.load(App.accessor.getInstance().buildGlideUrl(bo.image)).into(holder.imageView)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Dropdown entries reuse the closed-spinner layout and binding.
        return getView(position, convertView, parent)
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the two child view references.
     */
    inner class LocaleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titleView: TextView
        internal var imageView: ImageView

        init {
            titleView = itemView.findViewById(R.id.title)
            imageView = itemView.findViewById(R.id.image)
        }
    }
}

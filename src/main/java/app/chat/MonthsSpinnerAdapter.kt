/*
 * Feeds a spinner whose entry i reads months[i], a space, then years[i]. ArrayAdapter takes its
 * count from months. years is indexed with the same position, so it must hold at least as many
 * elements as months or getView throws IndexOutOfBoundsException. A newly inflated row keeps its
 * holder in the view tag, so a recycled row skips the lookup.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R

class MonthsSpinnerAdapter(
    var inflater: LayoutInflater,
    var months: ArrayList<String>,
    var years: ArrayList<Int>, context: Context
) :
    ArrayAdapter<String>(context, 0, months) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val month = months[position]
        val year = years[position]
        val holder: MonthsViewHolder
        if (view == null) {
            view = inflater.inflate(R.layout.item_month, parent, false)
            // Storing the holder in the tag is what lets a recycled view take the else branch
            // instead of inflating again.
            holder = MonthsViewHolder(view)
            holder!!.titleView = view.findViewById(R.id.title)
            view.tag = holder
        } else holder = view.tag as MonthsViewHolder

        holder!!.titleView.text = "$month $year"

        return view
    }

    /**
     * Dropdown entries reuse the same layout and text as the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent)
    }


    inner class MonthsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var titleView: TextView = itemView.findViewById(R.id.title)

    }
}

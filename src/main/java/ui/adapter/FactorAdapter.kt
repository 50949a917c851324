/*
 * Binds a fixed list of FactorBO items to a RecyclerView, one row per item, showing its body text
 * over a translucent white background. The view holder looks up the title and layout views once,
 * so binding only sets values.
 */
package ui.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.factor.FactorBO

class FactorAdapter(private val mInflater: LayoutInflater, private val factors: List<FactorBO>, private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.item_insights_factor, parent, false)
        return FactorViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FactorViewHolder.
        val factorHolder = holder as FactorViewHolder
        val f = factors[position]

        // Tints the row background white and sets the drawable's alpha to 122 of 255, about 48%
        // opaque.
        val bg: ColorStateList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        bg.withAlpha(122)
        factorHolder.layout.backgroundTintList = bg
        factorHolder.layout.background.alpha = 122
        factorHolder.title.text = f.body
    }

    override fun getItemCount() = factors.size

    inner class FactorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        val layout: LinearLayout = itemView.findViewById(R.id.layout)
    }
}

package app.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder base for adapters whose rows show one item of type T.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView)

package app.chat

import com.dallario.ifeeltherapist.R

/** A view whose items can be picked: clicks and long presses go to [callbacks], a picked item's key to [itemListener]. */
interface SelectionView {

    interface Callbacks {
        fun onClick()
        fun onLongClick()
    }

    interface ItemListener {
        fun onItemSelected(key: Int)
    }

    val callbacks: Callbacks?
    val itemListener: ItemListener?

    object SelectionConstants {
        /** View tag key under which an item keeps its key. */
        val TAG_KEY: Int = R.id.selection_key
    }
}

package app.chat

import android.view.View

/**
 * Click handlers for the rows of patients that cannot be picked (inactive ones): a tap does
 * nothing, with or without the header row.
 */
object DisabledClickHandlers {
    val withHeader = View.OnClickListener { }
    val withoutHeader = View.OnClickListener { }
}

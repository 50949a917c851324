/*
 * Serves as one shared row click listener for several adapters. Each adapter builds one per bound
 * row from itself, the position and a kind code. onClick casts owner to the adapter class that the
 * kind names and calls that adapter's listener with the position. The kind and owner must match: a
 * NOTES listener whose owner is an AchievementsAdapter throws ClassCastException on the tap. For
 * example, row 3 of an AchievementsAdapter uses kind 0 and ends in
 * achievementsAdapter.clickListener.onItemClick(3).
 */
package app.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemClickListener(
    internal val owner: RecyclerView.Adapter<*>,
    internal val position: Int,
    internal val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            PATIENTS -> {
                val patientsAdapter = owner as PatientsAdapter
                patientsAdapter.clickListener.onItemClick(position)
            }
            NOTES -> {
                val notesAdapter = owner as NotesAdapter
                notesAdapter.clickListener.onItemClick(position)
            }
            JOURNAL -> {
                val journalAdapter = owner as JournalAdapter
                journalAdapter.clickListener.onItemClick(position)
            }
            ACHIEVEMENTS -> {
                val achievementsAdapter = owner as AchievementsAdapter
                achievementsAdapter.clickListener.onItemClick(position)
            }
            CATEGORY -> {
                val categoryAdapter = owner as CategoryAdapter
                categoryAdapter.clickListener.onItemClick(position)
            }
            CONVERSATION -> {
                val conversationAdapter = owner as ConversationAdapter
                // This is the only branch that also passes the adapter's patients list, and both
                // listener and patients are nullable here, so the !! throws if either is unset
                // when the row is tapped.
                conversationAdapter.listener!!.onItemClick(position, conversationAdapter.patients!!)

            }
        }
    }

    /**
     * Kind codes must stay distinct. Any other value does nothing.
     */
    companion object {
        const val PATIENTS = 4
        const val NOTES = 3
        const val CONVERSATION = 1
        const val CATEGORY = 5
        const val JOURNAL = 2
        const val ACHIEVEMENTS = 0
    }
}

/*
 * Binds selectable patients into rows for picking broadcast recipients, optionally preceded by one
 * header row that stands for all users of the chosen filter. The hideHeader flag is shared by
 * getItemCount and onBindViewHolder: while it is false, adapter position 0 is the header and every
 * patient row is shifted down by one. Each patient row's look (check icon, alpha, name colour,
 * avatar selection state) is derived from the patient's active and selected flags. Header and
 * active rows get a HolderClickListener tagged with a kind number, and inactive rows get a shared
 * disabled handler, so only the first kind of row reaches clickListener.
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
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dallario.ifeeltherapist.R
import model.SelectablePatient
import java.util.Locale

class BroadcastPatientsAdapter(
    private var inflater: LayoutInflater,
    var patients: List<SelectablePatient>,
    private var filterType: Int,
    private var context: Context,
    var clickListener: BroadcastClickListener
) : Adapter<ViewHolder>() {

    /**
     * Read only when binding the header row, where it decides whether the header's check icon is
     * shown; rows already on screen keep their old look until the adapter is notified and they
     * rebind.
     */
    var checkVisible: Boolean = false
    /**
     * Changes both the item count and how a position maps to a patient. Rows keep their old
     * positions until the adapter is told the data changed.
     */
    var hideHeader: Boolean = false

    /**
     * The holder is passed along with the position so the listener can update that row's views
     * directly.
     */
    interface BroadcastClickListener {
        fun onItemClick(position: Int, holder: BroadcastViewHolder)
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their values.
     */
    inner class BroadcastViewHolder(itemView: View) : ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name)
        val checkIcon: ImageView = itemView.findViewById(R.id.check)
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
        val firstLetterText: TextView = itemView.findViewById(R.id.first_letter)
        val allUsersIcon: ImageView = itemView.findViewById(R.id.all_users)
    }

    // Unless hidden, the first row is the "all users" entry
    override fun getItemCount(): Int = if (hideHeader) patients.size else patients.size + 1

    /**
     * Holders are recycled, so each branch sets the visibility of the check icon, avatar text and
     * all-users icon and replaces the layout's click listener; otherwise a row would keep the
     * state of the row it showed before.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val holder: BroadcastViewHolder = viewHolder as BroadcastViewHolder
        if (!hideHeader) {
            if (position == 0) {
                // Only filterType 1, 2 or 3 sets a header label; any other value leaves the text
                // the recycled view already had.
                when (filterType) {
                    1 -> holder.nameText.setText(context.getString(R.string.all_active_users))
                    2 -> holder.nameText.setText(context.getString(R.string.all_inactive_users))
                    3 -> holder.nameText.setText(context.getString(R.string.all_users))
                }
                holder.allUsersIcon.visibility = View.VISIBLE
                holder.firstLetterText.visibility = View.INVISIBLE
                holder.checkIcon.alpha = 1.0f
                if (this.checkVisible) {
                    holder.checkIcon.visibility = View.VISIBLE
                } else {
                    holder.checkIcon.visibility = View.GONE
                }
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark))
                // Kind 0 is the header click and matches LAYOUT.
                holder.layout.setOnClickListener(HolderClickListener(this, position, holder, 0))
            } else {
                holder.allUsersIcon.visibility = View.INVISIBLE
                holder.firstLetterText.visibility = View.VISIBLE
                // Position 0 is the header, so position 3 shows patients[2].
                val currentPatient: SelectablePatient = patients[position - 1]
                holder.nameText.text = currentPatient.name
                val name: String? = currentPatient.name
                // Names shorter than two characters leave the avatar text empty. For "xYZ" the
                // avatar reads "Xy".
                if (name != null && name.length >= 2) {
                    // Avatar text: first letter upper case, second letter lower case
                    holder.firstLetterText.text = name.substring(0, 2)
                        .replaceFirstChar { it.uppercaseChar().toString() }
                        .replaceRange(1, 2, name.substring(1, 2).lowercase(Locale.ROOT))
                } else {
                    holder.firstLetterText.text = ""
                }
                // Active patients show the check only when selected. Inactive patients always show
                // a check dimmed to 0.6 alpha with light text, and they get a disabled handler in
                // place of the selectable one.
                if (currentPatient.active) {
                    holder.firstLetterText.alpha = 1.0f
                    holder.checkIcon.alpha = 1.0f
                    if (currentPatient.selected) {
                        holder.checkIcon.visibility = View.VISIBLE
                        holder.firstLetterText.isSelected = true
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark))
                    } else {
                        holder.checkIcon.visibility = View.GONE
                        holder.firstLetterText.isSelected = false
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_regular))
                    }
                    // Kind 1 matches PATIENT_CHECK; the position passed still includes the header
                    // offset.
                    holder.layout.setOnClickListener(HolderClickListener(this, position, holder, 1))
                } else {
                    holder.checkIcon.visibility = View.VISIBLE
                    holder.firstLetterText.isSelected = false
                    holder.firstLetterText.alpha = 0.6f
                    holder.checkIcon.alpha = 0.6f
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_light_2))
                    holder.layout.setOnClickListener(DisabledClickHandlers.withHeader)
                }
            }
        } else {
            // With no header, positions map one to one: position 3 shows patients[3].
            holder.allUsersIcon.visibility = View.INVISIBLE
            holder.firstLetterText.visibility = View.VISIBLE
            val currentPatient: SelectablePatient = patients[position]
            holder.nameText.text = currentPatient.name
            val name: String? = currentPatient.name
            if (name != null && name.length >= 2) {
                // Avatar text: first letter upper case, second letter lower case
                holder.firstLetterText.text = name.substring(0, 2)
                    .replaceFirstChar { it.uppercaseChar().toString() }
                    .replaceRange(1, 2, name.substring(1, 2).lowercase(Locale.ROOT))
            } else {
                holder.firstLetterText.text = ""
            }
            if (currentPatient.active) {
                holder.firstLetterText.alpha = 1.0f
                holder.checkIcon.alpha = 1.0f
                if (currentPatient.selected) {
                    holder.checkIcon.visibility = View.VISIBLE
                    holder.firstLetterText.isSelected = true
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark))
                } else {
                    holder.checkIcon.visibility = View.GONE
                    holder.firstLetterText.isSelected = false
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_regular))
                }
                // Kind 2 marks a patient click while the header is hidden; the companion has no
                // constant for it.
                holder.layout.setOnClickListener(HolderClickListener(this, position, holder, 2))
            } else {
                holder.checkIcon.visibility = View.VISIBLE
                holder.firstLetterText.isSelected = false
                holder.firstLetterText.alpha = 0.6f
                holder.checkIcon.alpha = 0.6f
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.text_color_light_2))
                holder.layout.setOnClickListener(DisabledClickHandlers.withoutHeader)
            }
        }
    }

    /**
     * Only one view type is used, so viewType is ignored and every row inflates the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_patient_broadcast, parent, false)
        return BroadcastViewHolder(view)
    }

    companion object {
        // Click kinds: the header row, and a patient row while the header is shown
        const val LAYOUT = 0
        const val PATIENT_CHECK = 1
    }
}

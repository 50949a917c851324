/*
 * Lists the patients already picked for a broadcast, each with name, two-letter avatar and a
 * delete icon. Both the delete icon and the whole row get a SelectedItemClickListener carrying the
 * row position; the icon gets mode 0 and the row gets mode 1. That listener calls
 * clickListener.onItemClick with the same position in both modes. The public patients list is read
 * on every bind and count, so callers that replace it must notify the adapter themselves.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dallario.ifeeltherapist.R
import model.SelectablePatient
import java.util.Locale

class SelectedPatientsAdapter(
    private var inflater: LayoutInflater,
    var patients: List<SelectablePatient>,
    context: Context,
    var clickListener: SelectedClickListener
) : Adapter<ViewHolder>() {

    interface SelectedClickListener {
        fun onItemClick(position: Int)
    }

    inner class SelectedViewHolder(itemView: View) : ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name)
        val deleteIcon: ImageView = itemView.findViewById(R.id.delete)
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
        val firstLetterText: TextView = itemView.findViewById(R.id.first_letter)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val holder: SelectedViewHolder = viewHolder as SelectedViewHolder
        // Set on every bind so a recycled holder always shows the avatar.
        holder.firstLetterText.visibility = View.VISIBLE
        val currentPatient: SelectablePatient = patients[position]
        holder.nameText.text = currentPatient.name
        val name: String? = currentPatient.name
        // Names shorter than two characters leave the avatar text empty. For "aBC" the avatar
        // reads "Ab".
        if (name != null && name.length >= 2) {
            // Avatar text: first letter upper case, second letter lower case
            holder.firstLetterText.text = name.substring(0, 2)
                .replaceFirstChar { it.uppercaseChar().toString() }
                .replaceRange(1, 2, name.substring(1, 2).lowercase(Locale.ROOT))
        } else {
            // Cleared so a recycled row does not show the previous patient's initials.
            holder.firstLetterText.text = ""
        }
        // Both listeners lead to the same onItemClick(position) call; the mode argument does not
        // change what is reported.
        holder.deleteIcon.setOnClickListener(SelectedItemClickListener(this, position, 0))
        holder.layout.setOnClickListener(SelectedItemClickListener(this, position, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_patient_selected_broadcast, parent, false)
        return SelectedViewHolder(view)
    }

    /**
     * No header row, so the count equals the list size and positions index it directly.
     */
    override fun getItemCount(): Int = patients.size
}

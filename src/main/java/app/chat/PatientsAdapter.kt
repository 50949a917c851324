/*
 * Shows a plain list of patients, one row each with the nickname and the activeUntil text taken as
 * given, and routes row clicks towards PatientClickListener with the row position.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO

class PatientsAdapter(
    private var inflater: LayoutInflater,
    private var patients: List<PatientBO>,
    context: Context,
    var clickListener: PatientClickListener
) : Adapter<ViewHolder>() {

    interface PatientClickListener {
        fun onItemClick(position: Int)
    }

    inner class PatientViewHolder(itemView: View) : ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name)
        val activeUntilText: TextView = itemView.findViewById(R.id.active_until)
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val holder: PatientViewHolder = viewHolder as PatientViewHolder
        val currentPatient: PatientBO = patients[position]
        holder.activeUntilText.text = currentPatient.activeUntil
        holder.nameText.text = currentPatient.nickname
        // Each bind replaces the row's listener, so a recycled row never reports the position it
        // held before.
        holder.layout.setOnClickListener(ItemClickListener(this, position, 4))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_patient, parent, false)
        return PatientViewHolder(view)
    }

    /**
     * There is no header row, so positions index patients directly.
     */
    override fun getItemCount(): Int = patients.size
}

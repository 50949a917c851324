/*
 * Lists a patient's past video sessions, one row per entry in videoSessionsDates. Each row shows a
 * session number counted down from the list size and the entry's ISO timestamp re-printed as
 * day/month/year with Joda-Time.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientVideoSessionsRecordBO
import org.joda.time.format.DateTimeFormat

class VideoSessionsAdapter(
    private var inflater: LayoutInflater,
    private var sessions: PatientVideoSessionsRecordBO,
    private var context: Context
) : Adapter<ViewHolder>() {

    /**
     * Parsing pattern; a stored string that doesn't match it makes parseDateTime throw, which
     * fails the bind. Because of the zone offset, the parsed time is moved to the device's default
     * zone, so a late-evening UTC time can print as the next day.
     */
    private val isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    private val displayDateFormat = "dd/MM/yyyy"

    inner class VideoSessionViewHolder(itemView: View) : ViewHolder(itemView) {
        val sessionText: TextView = itemView.findViewById(R.id.session)
        val sessionDateText: TextView = itemView.findViewById(R.id.session_date)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val holder: VideoSessionViewHolder = viewHolder as VideoSessionViewHolder
        val isoDate: String = sessions.videoSessionsDates.get(position)
        // Sessions are numbered from the newest one downwards
        holder.sessionText.text = context.getString(R.string.patient_videocalls_session, sessions.videoSessionsDates.size - position)
        // Both formatters are rebuilt on every bind.
        val dateFormatter = DateTimeFormat.forPattern(displayDateFormat)
        holder.sessionDateText.text = dateFormatter.print(
            DateTimeFormat.forPattern(isoDateFormat).parseDateTime(isoDate)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.item_videosession_done_profile, parent, false)
        return VideoSessionViewHolder(view)
    }

    override fun getItemCount(): Int = sessions.videoSessionsDates.size
}

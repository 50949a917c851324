/*
 * Lists VideoSessionBO items in a RecyclerView, each showing the patient name and a start time
 * reformatted from an ISO-style timestamp. With validationEnabled, each row also shows either a
 * validated label or a validate button. Taps on that button and on the whole row both go through
 * SessionClickListener to the one SessionSelectListener, which receives the row position and the
 * full list. The list is kept by reference, and the constructor fixes dateFormat.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideoSessionBO
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class VideoSessionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder?> {

    lateinit var inflater: LayoutInflater
    lateinit var sessions: List<VideoSessionBO>
    lateinit var context: Context
    lateinit var listener: SessionSelectListener
    lateinit var dateFormat: String
    var validationEnabled = false

    constructor(
        inflater: LayoutInflater,
        sessions: List<VideoSessionBO>,
        context: Context,
        listener: SessionSelectListener,
        validationEnabled: Boolean
    ){
        this.inflater = inflater
        this.sessions = sessions
        this.context = context
        this.listener = listener
        // Display pattern for start times: day/month/year, then 24-hour time.
        this.dateFormat = "dd/MM/yyyy HH:mm"
        this.validationEnabled = validationEnabled
    }

    /**
     * As a fun interface it can be passed as a lambda. `which` is the tapped row's index into
     * sessions.
     */
    fun interface SessionSelectListener {
        fun onSessionSelected(which: Int, sessions: List<VideoSessionBO>)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as SessionViewHolder
        val session = this.sessions[position]
        vh.patientName.text = session.patientName
        // Validation mode decides which status view shows and the start-time colour:
        // text_color_regular here, colorPrimary otherwise.
        if(this.validationEnabled) {
            vh.validatedLabel.visibility = View.VISIBLE
            // Validated rows show only the label. Unvalidated rows show only the button, which is
            // the only place a type 0 listener is set.
            if (session.validated) {
                vh.validatedLabel.visibility = View.VISIBLE
                vh.validateButton.visibility = View.GONE
            } else {
                vh.validatedLabel.visibility = View.GONE
                vh.validateButton.visibility = View.VISIBLE
                vh.validateButton.setOnClickListener(
                    SessionClickListener(
                        adapter = this,
                        position = position,
                        type = 0
                    )
                )
            }

            if (session.startTime != null) {
                vh.startTime.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.text_color_regular
                    )
                )
                // The input must match yyyy-MM-dd'T'HH:mm:ss.SSSZ, with milliseconds and a numeric
                // offset. Joda throws IllegalArgumentException for any other shape, and prints the
                // parsed instant in the default time zone.
                val fmt: DateTimeFormatter = DateTimeFormat.forPattern(this.dateFormat)
                val parsed: org.joda.time.DateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .parseDateTime(session.startTime)
                vh.startTime.text = fmt.print(parsed)
            } else {
                // A null start time clears the text, so a reused row shows no old value.
                vh.startTime.text = ""
            }
        }else{
            // Outside validation mode the row shows no status label and uses colorPrimary for the
            // time.
            vh.validatedLabel.visibility = View.GONE
            if (session.startTime != null) {
                vh.startTime.setTextColor(
                    ContextCompat.getColor(
                        this.context,
                        R.color.colorPrimary
                    )
                )
                val fmt: DateTimeFormatter = DateTimeFormat.forPattern(this.dateFormat)
                val parsed: org.joda.time.DateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .parseDateTime(session.startTime)
                vh.startTime.text = fmt.print(parsed)
            } else {
                vh.startTime.text = ""
            }
        }

        // Row taps are sent as type 1, which SessionClickListener handles the same way as type 0.
        vh.container.setOnClickListener(
            SessionClickListener(
                adapter = this,
                position = position,
                type = 1
            )
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = this.inflater.inflate(R.layout.item_videosession, parent, false)
        return SessionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.sessions.size
    }

    class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var patientName: TextView = itemView.findViewById(R.id.patient)
        var startTime: TextView = itemView.findViewById(R.id.start_time)
        var validatedLabel: TextView = itemView.findViewById(R.id.validated)
        var validateButton: Button = itemView.findViewById(R.id.validate)
        var container: RelativeLayout = itemView.findViewById(R.id.layout)

    }
}

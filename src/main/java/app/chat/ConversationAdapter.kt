package app.chat

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseViewHolder
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import java.util.Date
import org.joda.time.format.DateTimeFormat

/**
 * Binds each PatientBO to an item_conversation row. patients is nullable but read with !!, so it
 * must be set whenever the list binds or counts rows.
 */
class ConversationAdapter(patientsList: List<PatientBO>, var inflater: LayoutInflater?,
                          itemClickListener: OnConversationClickListener,
                          context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var patients: List<PatientBO>? = patientsList
    /**
     * Pattern passed to DateTimeFormat.forPattern before lastMessageDate is read; it includes milliseconds and a zone
     * offset, so the stored string must carry both.
     */
    private val isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"
    private val timeFormat = "HH:mm"
    private val dateFormat = "dd/MM/yy HH:mm"
    var listener: OnConversationClickListener = itemClickListener
    var context: Context? = context

    interface OnConversationClickListener { //Toda actividad que lo implemente debe definir esto
        fun onItemClick(position: Int, patients: List<PatientBO>)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ConversationViewHolder
        val patient = patients!![position]

        val formatter = DateTimeFormat.forPattern(isoDateFormat)
        val lastMessageDateTime = formatter.parseDateTime(patient.conversationWithTherapist?.lastMessageDate)

        // Three labels: today shows only HH:mm, the previous day uses the yesterday_date string
        // with that time, anything older shows dd/MM/yy HH:mm.
        if (DateUtils.isToday(lastMessageDateTime.millis)) {
            viewHolder.lastMessageDate.text = DateTimeFormat.forPattern(timeFormat).print(lastMessageDateTime)
        } else {
            val yesterday = Date(lastMessageDateTime.millis)
            // Adding one day and testing isToday picks the previous calendar day: a message at
            // 23:50 yesterday plus 24 h falls today, while one from two days ago does not.
            if (DateUtils.isToday(yesterday.time + DateUtils.DAY_IN_MILLIS)) {
                viewHolder.lastMessageDate.text = context!!.getString(R.string.yesterday_date, DateTimeFormat.forPattern(timeFormat).print(lastMessageDateTime))
            } else {
                viewHolder.lastMessageDate.text = DateTimeFormat.forPattern(dateFormat).print(lastMessageDateTime)
            }
        }

        // The badge shows only for a positive count; zero or negative hides it.
        if (patient.unreadMessages > 0) {
            viewHolder.unreadCount.visibility = View.VISIBLE
            // Concatenating with "" turns the Int into text; SetTextI18n is suppressed for this
            // and the "#id" label.
            viewHolder.unreadCount.text = "" + patient.unreadMessages
        } else {
            viewHolder.unreadCount.visibility = View.GONE
        }

        if (patient.typing) {
            viewHolder.typing.visibility = View.VISIBLE
        } else {
            viewHolder.typing.visibility = View.GONE
        }

        if (patient.enabledAudio) {
            viewHolder.audioIcon.visibility = View.VISIBLE
        } else {
            viewHolder.audioIcon.visibility = View.GONE
        }

        // Only the exact, case-sensitive value "video" shows the video icon.
        if (patient.planType == "video") {
            viewHolder.videoIcon.visibility = View.VISIBLE
        } else {
            viewHolder.videoIcon.visibility = View.GONE
        }

        viewHolder.name.text = patient.nickname
        viewHolder.planName.text = patient.planName
        viewHolder.patientId.text = "#${patient.id}"

        // The listener receives the position as it was at bind time.
        viewHolder.layout.setOnClickListener(ItemClickListener(this, position, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = inflater!!.inflate(R.layout.item_conversation, parent, false)
        return ConversationViewHolder(itemView)
    }

    inner class ConversationViewHolder(itemView: View) : BaseViewHolder<PatientBO>(itemView) {
        val lastMessageDate: TextView = itemView.findViewById(R.id.last_message_date)
        val unreadCount: TextView = itemView.findViewById(R.id.unread_messages)
        val name: TextView = itemView.findViewById(R.id.name)
        val planName: TextView = itemView.findViewById(R.id.plan_name)
        val patientId: TextView = itemView.findViewById(R.id.patient_id)
        val typing: TextView = itemView.findViewById(R.id.typing)
        val layout: RelativeLayout = itemView.findViewById(R.id.layout)
        val audioIcon: ImageView = itemView.findViewById(R.id.audio)
        val videoIcon: ImageView = itemView.findViewById(R.id.video)
        val chatIcon: ImageView = itemView.findViewById(R.id.chat)
    }

    /**
     * Throws if patients is null.
     */
    override fun getItemCount() = patients!!.size
}

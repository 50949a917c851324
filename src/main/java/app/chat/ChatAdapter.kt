/*
 * Shows chat messages in a RecyclerView, picking one of thirteen row layouts from each message's
 * numeric type and from whether its senderId matches userId. getItemViewType chooses the layout
 * and onCreateViewHolder inflates it. MessageViewHolder binds only the views that layout contains,
 * and onBindViewHolder fills them by message type, so the type groups in all three places must
 * agree. ISO timestamp strings are reformatted with Joda patterns for the time label, the per-day
 * header and video call entries. One AudioPlayer serves every audio row, and its callbacks,
 * handled by AudioPlayerListener, move each row's seek bar and time labels.
 */
package app.chat

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.TransitionDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import chat.ChatMessage
import app.ui.AudioPlayer
import app.ui.MediaTypes
import app.ui.PlaybackCallbacks
import app.util.CommonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.patient.PatientBO
import com.dallario.ifeeltherapist.fragments.ChatFragment
import org.apache.commons.lang3.StringUtils
import org.joda.time.format.DateTimeFormat

/**
 * Adaptador de la lista de mensajes del chat.
 */
class ChatAdapter(
    val activity: BaseActivity,
    var userId: String,
    var context: Context,
    var patient: PatientBO,
    var onAdapterLongPressed: ChatFragment.MessageActionListener,
    var onPermissionAskedListener: ChatFragment.ActionCallback,
    var onDownloadFileListener: ChatFragment.StringCallback,
    var onDownloadAudioDurationListener: ChatFragment.MessageStringCallback,
    var onDownloadVideoFrameListener: ChatFragment.MessageCallback,
    var onGoToExerciseListener: ChatFragment.ExerciseCallback
) : ListAdapter<ChatMessage, ChatAdapter.MessageViewHolder>(ItemDiffCallback) {

    /**
     * Input pattern for every dateString and video call time: a date, a literal T, a time with
     * milliseconds, then a zone offset. A string that does not match makes Joda's parseDateTime
     * throw IllegalArgumentException in the middle of a bind.
     */
    val isoDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    val timeFormat = "HH:mm"
    /**
     * Day header pattern with full weekday and month names taken from the default locale. The
     * result goes through StringUtils.capitalize so that a lowercase weekday, as some locales
     * print it, starts with a capital letter.
     */
    val dateFormat = "EEEE, dd MMMM yyyy"
    /**
     * Used only in video call log rows: day/month followed by 24-hour time.
     */
    val shortDateTimeFormat = "dd/MM HH:mm"

    var selectedMessage: ChatMessage? = null
    var isPlaying = false

    /**
     * Maps message.type plus sender to a layout constant. Types 0, 7 and 8 use the text layouts, 1
     * the image layouts, 2 audio, 3 video and 4 file, each split into own or other by comparing
     * senderId with userId. Types 5, 6 and 10 ignore the sender. Any other value, 9 included,
     * falls back to the other-sender text layout. For example, a type 4 message from someone else
     * yields TYPE_FILE_OTHER (11).
     */
    override fun getItemViewType(pos: Int): Int {
        val message = getItem(pos)

        return when (message.type) {
            0 -> {
                if (message.senderId == userId) {
                    TYPE_MESSAGE_OWN
                } else TYPE_MESSAGE_OTHER
            }
            7, 8 -> {
                if (message.senderId == userId) {
                    TYPE_MESSAGE_OWN
                } else TYPE_MESSAGE_OTHER
            }
            2 -> {
                if (message.senderId != userId) {
                    TYPE_AUDIO_OTHER
                } else TYPE_AUDIO_OWN
            }
            3 -> {
                if (message.senderId != userId) {
                    TYPE_VIDEO_OTHER
                } else TYPE_VIDEO_OWN
            }
            4 -> {
                if (message.senderId != userId) {
                    TYPE_FILE_OTHER
                } else TYPE_FILE_OWN
            }
            1 -> {
                if (message.senderId == userId) {
                    TYPE_IMAGE_OWN
                } else TYPE_IMAGE_OTHER
            }
            5 -> TYPE_AUTOMESSAGE_OTHER
            6 -> TYPE_VIDEOCALL_LOG
            10 -> TYPE_CONTENT_OWN
            else -> TYPE_MESSAGE_OTHER
        }
    }

    /**
     * Fills a reused holder section by section. Each section is guarded by the message types whose
     * layouts actually bind the views it touches, because reading a lateinit view that was never
     * bound throws. Most sections set both the shown and the hidden state of a view, since the
     * holder may still carry the previous row's values.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val message = getItem(position)
        // Refreshed on every bind because a holder moves between rows and keeps whatever it was
        // last given.
        holder.messageTimestamp = message.timestamp
        holder.message = message
        val type = message.type

        // Texto del cuerpo
        if (type != 1 &&
            type != 2 &&
            type != 3 &&
            type != 4 &&
            type != 6
        ) {
            // Types 1 to 4 and 6 skip this block because their layouts bind no body view, or, for
            // type 6, fill it later from the call data. A deleted message shows a placeholder in
            // italic with a lighter colour. Otherwise the regular font and dark colour are set
            // again, because a reused view may still be italic.
            if (!message.isDeleted) {
                // A blank body hides the text view, so that row takes no space for text.
                if (!message.body.isBlank()) {
                    holder.body.visibility = View.VISIBLE
                    holder.body.text = message.body
                    holder.body.setTypeface(
                        ResourcesCompat.getFont(context, R.font.sofia_pro_regular), Typeface.NORMAL)
                    holder.body.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark))
                } else {
                    holder.body.visibility = View.GONE
                }
            } else {
                holder.body.visibility = View.VISIBLE
                holder.body.text = context.getString(R.string.deleted_message)
                holder.body.setTypeface(
                    ResourcesCompat.getFont(context, R.font.sofia_pro_regular_italic), Typeface.ITALIC)
                holder.body.setTextColor(ContextCompat.getColor(context, R.color.text_color_regular))
            }
        }
        // Deleted messages lose their long-press context menu. Other rows, apart from types 1, 5
        // and 6, get the holder's listener back, which matters when a holder that last showed a
        // deleted message is reused.
        if (message.isDeleted && type != 1 && type != 5 && type != 6) {
            holder.layoutMessage.setOnCreateContextMenuListener(null)
        } else if (type != 1 && type != 5 && type != 6) {
            holder.layoutMessage.setOnCreateContextMenuListener(holder.contextMenuListener)
        }
        // messageText mirrors what the row displays, including the placeholder for deleted
        // messages, so anything reading it from the holder sees the on-screen wording.
        if (message.type != 6) {
            if (!message.isDeleted) {
                holder.messageText = message.body
            } else {
                holder.messageText = context.getString(R.string.deleted_message)
            }

            // Hora
            if (type != 1 && !message.dateString.isBlank()) {
                val fmt = DateTimeFormat.forPattern(timeFormat)
                val v = DateTimeFormat.forPattern(isoDateFormat).parseDateTime(message.dateString)
                holder.dateTime.text = fmt.print(v)
            }
        }

        // Mensaje guardado (solo mensajes propios)
        if (type == 0 || type == 2 ||
            type == 3 || type == 4 ||
            type == 10
        ) {
            // Saved and read markers appear only on own messages, and only the own layouts bind
            // imageSaved and messageRead. Types 7 and 8 are not in this group even though their
            // own rows use the same text layout.
            if (message.senderId == userId) {
                if (message.isSaved) {
                    holder.imageSaved.setImageResource(R.mipmap.message_saved)
                } else {
                    holder.imageSaved.setImageResource(R.mipmap.message_not_saved)
                }

                // Leído
                if (message.isRead) {
                    holder.messageRead.visibility = View.VISIBLE
                } else {
                    holder.messageRead.visibility = View.GONE
                }
            }
        }

        // Like
        if (type == 0 ||
            type == 2 ||
            type == 3 ||
            type == 4 ||
            type == 7 ||
            type == 10
        ) {
            // The heart is toggled both ways so a liked row's heart does not carry over into an
            // unliked row that reuses the holder.
            if (message.isLiked) {
                holder.heart.visibility = View.VISIBLE
            } else {
                holder.heart.visibility = View.GONE
            }
        }

        // Fecha
        if ((type == 0 ||
                    type == 2 ||
                    type == 3 ||
                    type == 4 ||
                    type == 7 ||
                    type == 8 ||
                    type == 9 ||
                    type == 10) &&
            !message.dateString.isBlank()
        ) {
            // Shows a day separator when the message is the first item or falls on a different
            // calendar day from the item just before it. Only year, month and day of the parsed
            // values are compared. Two messages at 09:15 and 23:50 on the same day therefore share
            // one header, while one at 00:05 the following day gets its own. A previous item with
            // a blank dateString always yields a header.
            if (position == 0) {
                // La fecha es visible para el primer mensaje
                holder.layoutDate.visibility = View.VISIBLE
                val fmt = DateTimeFormat.forPattern(dateFormat)
                val v = DateTimeFormat.forPattern(isoDateFormat).parseDateTime(message.dateString)
                holder.date.text = StringUtils.capitalize(fmt.print(v))
            } else {
                // Position is at least 1 in this branch, so the previous item exists.
                val lastMessage = getItem(position - 1)

                // Fecha del mensaje actual
                val dateTimeNew = DateTimeFormat.forPattern(isoDateFormat)
                    .parseDateTime(message.dateString)

                // Fecha del mensaje en la posición anterior
                val dateTimeOld = if (lastMessage.dateString.isBlank()) null else DateTimeFormat.forPattern(isoDateFormat)
                    .parseDateTime(lastMessage.dateString)

                // Si la fecha no cambia, ocultar el layout de fecha
                if (dateTimeOld != null &&
                    dateTimeNew.year == dateTimeOld.year &&
                    dateTimeNew.monthOfYear == dateTimeOld.monthOfYear &&
                    dateTimeNew.dayOfMonth == dateTimeOld.dayOfMonth
                ) {
                    holder.layoutDate.visibility = View.GONE
                } else {
                    // Mostrar el layout de fecha con la nueva fecha
                    holder.layoutDate.visibility = View.VISIBLE
                    val fmt = DateTimeFormat.forPattern(dateFormat)
                    val v = DateTimeFormat.forPattern(isoDateFormat).parseDateTime(message.dateString)
                    holder.date.text = StringUtils.capitalize(fmt.print(v))
                }
            }
        }

        // Audio
        if (message.type == 2 && !message.audioUrl.isBlank()) {
            // A non-zero audioDuration sets up the seek bar and total time at once through
            // audioListener. Zero counts as unknown, and the URL and message are passed to
            // onDownloadAudioDurationListener instead.
            if (message.audioDuration != 0) {
                audioListener.onHolderStart(holder, message.audioDuration)
            } else {
                onDownloadAudioDurationListener.saveMessageFile(message.audioUrl, message)
            }
            // Pause acts on the single shared player, not a per-row one, then swaps the pause
            // button back to play.
            holder.audioPause.setOnClickListener { v ->
                audioPlayer.pause()
                isPlaying = false
                v.visibility = View.GONE
                holder.audioPlay.visibility = View.VISIBLE
            }
            // Click listeners are attached again on every bind, so a reused holder acts on the
            // message it is currently showing.
            holder.audioPlay.setOnClickListener(ViewClickListener(this, message, holder, 0))
        }

        // Vídeo
        if (message.type == 3 && !message.videoUrl.isBlank()) {
            // Si hay miniatura, mostrarla
            if (message.videoThumbnail != null) {
                // A videoThumbnail already on the message is shown directly. Otherwise the message
                // is passed to onDownloadVideoFrameListener.
                holder.surfaceView.setImageBitmap(message.videoThumbnail)
            } else {
                // Extraer la miniatura
                onDownloadVideoFrameListener.sendMessage(message)
            }
            holder.play.setOnClickListener(ChatMessageClickListener(message, this))
        }

        // Archivo
        if (message.type == 4 && !message.fileUrl.isBlank()) {
            // Verificar tipo de archivo
            val fileType = MimeTypeMap.getFileExtensionFromUrl(message.fileUrl)
            // The preview depends on the extension that MimeTypeMap takes from the URL. "pdf" gets
            // a fixed icon, an extension listed in MediaTypes.IMAGE_EXTENSIONS loads the file
            // itself into the view, and anything else gets a generic icon.
            if (fileType == "pdf") {
                holder.surfaceView.setImageResource(R.drawable.ic_pdf_icon)
            } else if (MediaTypes.IMAGE_EXTENSIONS.contains(fileType)) {
                CommonUtils.loadImageInto(holder.surfaceView, message.fileUrl)
            } else {
                holder.surfaceView.setImageResource(R.drawable.ic_image_icon)
            }
            holder.surfaceView.setOnClickListener(ChatMessageClickListener(this, message, 1))
        }

        // Videollamada
        if (message.type == 6) {
            // Each status picks an icon and a localized sentence in which the call time is
            // reprinted from isoDateFormat into shortDateTimeFormat. "new" and "cancelled" read
            // startTime from videoCallData. "finished" and "lost" read it from message.videoCall
            // and do nothing when that is null. "updated" prints both the original and the new
            // start time. Any other status is shown as an ongoing call that names the patient.
            val vcd = message.videoCallData
            if (vcd != null) {
                when (vcd.status) {
                    "new" -> {
                        holder.image.setImageResource(R.drawable.ic_videocall_new)
                        val datetimeFormat =
                            DateTimeFormat.forPattern(shortDateTimeFormat)
                        val datetimeInput = DateTimeFormat.forPattern(isoDateFormat)
                        val datetime = datetimeFormat.print(
                            datetimeInput.parseDateTime(vcd.startTime)
                        )
                        holder.body.text = context.getString(R.string.videocall_new, datetime)
                    }
                    "finished" -> if (message.videoCall != null) {
                        holder.image.setImageResource(R.drawable.ic_videocall_finished)
                        val datetimeFormat =
                            DateTimeFormat.forPattern(shortDateTimeFormat)
                        val datetimeInput = DateTimeFormat.forPattern(isoDateFormat)
                        val datetime = datetimeFormat.print(
                            datetimeInput.parseDateTime(message.videoCall!!.startTime)
                        )
                        // The duration is turned into text by string concatenation and inserted as
                        // it is, with no unit conversion here.
                        holder.body.text = context.getString(
                            R.string.videocall_finished,
                            datetime,
                            "" + message.videoCall!!.duration
                        )
                    }
                    "lost" -> {
                        if (message.videoCall != null) {
                            holder.image.setImageResource(R.drawable.ic_videocall_lost)
                            val datetimeFormat =
                                DateTimeFormat.forPattern(shortDateTimeFormat)
                            val datetimeInput = DateTimeFormat.forPattern(isoDateFormat)
                            val datetime = datetimeFormat
                                .print(datetimeInput.parseDateTime(message.videoCall!!.startTime))
                            holder.body.text = context.getString(R.string.videocall_lost, datetime)
                        }
                    }
                    "cancelled" -> {
                        holder.image.setImageResource(R.drawable.ic_videocall_cancelled)
                        val datetimeFormat =
                            DateTimeFormat.forPattern(shortDateTimeFormat)
                        val datetimeInput = DateTimeFormat.forPattern(isoDateFormat)
                        val datetime = datetimeFormat.print(
                            datetimeInput.parseDateTime(vcd.startTime)
                        )
                        holder.body.text = context.getString(R.string.videocall_cancelled, datetime)
                    }
                    "updated" -> {
                        holder.image.setImageResource(R.drawable.ic_videocall_updated)
                        val datetimeFormatOriginal =
                            DateTimeFormat.forPattern(shortDateTimeFormat)
                        val datetimeInputOriginal =
                            DateTimeFormat.forPattern(isoDateFormat)
                        val datetimeOriginal = datetimeFormatOriginal.print(
                            datetimeInputOriginal.parseDateTime(vcd.originalStartTime)
                        )
                        val datetimeFormatEdited =
                            DateTimeFormat.forPattern(shortDateTimeFormat)
                        val datetimeInputEdited = DateTimeFormat.forPattern(isoDateFormat)
                        val datetimeEdited = datetimeFormatEdited.print(
                            datetimeInputEdited.parseDateTime(vcd.startTime)
                        )
                        holder.body.text = context.getString(
                            R.string.videocall_updated,
                            datetimeOriginal,
                            datetimeEdited
                        )
                    }
                    else -> {
                        holder.image.setImageResource(R.drawable.ic_videocall_lost)
                        holder.body.text = context.getString(R.string.videocall_ongoing, patient.nickname)
                    }
                }
                // The call row's title comes from the message body, while the body view holds the
                // generated status sentence.
                holder.title.text = message.body
            }
        }

        // Si hay mensaje respondido, mostrarlo
        if (type == 0) {
            // The reply preview is shown only when there is replied text, and it is hidden
            // otherwise so a reused holder drops the old preview.
            if (!message.repliedMessageBody.isBlank()) {
                holder.layoutRepliedMessage.visibility = View.VISIBLE
                // The replied author is shown as the localized "you" when repliedSenderId equals
                // the logged-in user's id. The !! means the bind throws NullPointerException if
                // App.accessor has no user.
                if (App.accessor.user!!.id.toString() == message.repliedSenderId) {
                    holder.repliedMessageName.text = context.getString(R.string.you)
                } else {
                    holder.repliedMessageName.text = message.repliedMessageName
                }
                // A deleted replied message uses the same italic placeholder styling as a deleted
                // body, and the regular style is set again in the other branch.
                if (message.repliedDeleted) {
                    holder.repliedMessageBody.text =
                        context.getString(R.string.deleted_message)
                    holder.repliedMessageBody.setTypeface(
                        ResourcesCompat.getFont(
                            context,
                            R.font.sofia_pro_regular_italic
                        ), Typeface.ITALIC
                    )
                    holder.repliedMessageBody.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_color_regular
                        )
                    )
                } else {
                    holder.repliedMessageBody.text = message.repliedMessageBody
                    holder.repliedMessageBody.setTypeface(
                        ResourcesCompat.getFont(context, R.font.sofia_pro_regular), Typeface.NORMAL
                    )
                    holder.repliedMessageBody.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_color_dark
                        )
                    )
                }
            } else {
                holder.layoutRepliedMessage.visibility = View.GONE
            }
            // Only own text rows bind the edited label. Deleted messages never show it, even if
            // they were edited before deletion.
            if (message.senderId == userId) {
                if (message.isEdited && !message.isDeleted) {
                    holder.edited.visibility = View.VISIBLE
                } else {
                    holder.edited.visibility = View.GONE
                }
            }
        }

        // Resaltar el mensaje con una transición del fondo
        if (message.type == 0 ||
            message.type == 7 ||
            message.type == 8
        ) {
            // One-shot highlight. The layout background must be a TransitionDrawable or the cast
            // throws. It fades to its second layer over 500 ms, and a main-thread post reverses it
            // after 500 ms, so the flash lasts about a second. Clearing shouldAnimate on the
            // message stops the flash from replaying when scrolling binds the row again.
            if (message.shouldAnimate) {
                val transition = holder.layoutMessage.background as TransitionDrawable
                transition.startTransition(500)
                Handler(Looper.getMainLooper())
                    .postDelayed({ transition.reverseTransition(500) }, 500)
                message.shouldAnimate = false
            }
        }
        // Content rows load the exercise image with Glide, cropped to fill the view and then
        // rounded with a corner radius of 25.
        if (message.type == 10 && message.exercise != null) {
            Glide.with(context)
                .load(message.exercise?.image)
                .transform(CenterCrop(), RoundedCorners(25))
                .into(holder.exerciseImage)
            holder.exerciseTitle.text = message.exercise!!.title
            // Maps the exercise type string to a localized label; only "exercise", "podcast" and
            // "pill" are handled.
            when (message.exercise!!.type) {
                "exercise" -> holder.exerciseType.text = context.getString(R.string.exercise)
                "podcast" -> holder.exerciseType.text = context.getString(R.string.podcast)
                "pill" -> holder.exerciseType.text = context.getString(R.string.pill)
            }
            // The card and its image get separate ChatMessageClickListener instances that differ
            // only in the integer argument, 2 or 3.
            holder.layoutExercise.setOnClickListener(
                ChatMessageClickListener(this, message, 2)
            )
            holder.exerciseImage.setOnClickListener(
                ChatMessageClickListener(this, message, 3)
            )
        }
    }

    /**
     * Inflates the layout for the constant returned by getItemViewType, without attaching it to
     * parent, as RecyclerView expects. All thirteen constants have a branch. A value outside them
     * would leave itemView null, and the !! would then throw NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        var itemView: View? = null
        val inflater = LayoutInflater.from(parent.context)
        when (viewType) {
            TYPE_MESSAGE_OWN -> itemView = inflater.inflate(R.layout.item_chat_message_own, parent, false)
            TYPE_MESSAGE_OTHER -> itemView = inflater.inflate(R.layout.item_chat_message_other, parent, false)
            TYPE_IMAGE_OWN -> itemView = inflater.inflate(R.layout.item_chat_image_own, parent, false)
            TYPE_IMAGE_OTHER -> itemView = inflater.inflate(R.layout.item_chat_image_other, parent, false)
            TYPE_CONTENT_OWN -> itemView = inflater.inflate(R.layout.item_chat_content_own, parent, false)
            TYPE_AUTOMESSAGE_OTHER -> itemView = inflater.inflate(R.layout.item_chat_automessage_other, parent, false)
            TYPE_AUDIO_OWN -> itemView = inflater.inflate(R.layout.item_chat_audio_own, parent, false)
            TYPE_AUDIO_OTHER -> itemView = inflater.inflate(R.layout.item_chat_audio_other, parent, false)
            TYPE_VIDEO_OWN -> itemView = inflater.inflate(R.layout.item_chat_video_own, parent, false)
            TYPE_VIDEO_OTHER -> itemView = inflater.inflate(R.layout.item_chat_video_other, parent, false)
            TYPE_FILE_OWN -> itemView = inflater.inflate(R.layout.item_chat_file_own, parent, false)
            TYPE_FILE_OTHER -> itemView = inflater.inflate(R.layout.item_chat_file_other, parent, false)
            TYPE_VIDEOCALL_LOG -> itemView = inflater.inflate(R.layout.item_chat_videocall, parent, false)
        }
        return MessageViewHolder(itemView!!, viewType)
    }

    /**
     * Holds the views of one row. Which lateinit fields are bound depends on viewType, and reading
     * one that the init block skipped throws UninitializedPropertyAccessException. Several fields
     * are shared between layouts through a common view id, for example surfaceView for video and
     * file rows, and image for image and video call rows.
     */
    inner class MessageViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {
        lateinit var edited: TextView
        lateinit var layoutRepliedMessage: RelativeLayout
        lateinit var repliedMessageName: TextView
        lateinit var repliedMessageBody: TextView
        lateinit var imageSaved: ImageView
        lateinit var heart: ImageView
        lateinit var image: ImageView
        lateinit var audioPlay: FrameLayout
        lateinit var audioPause: FrameLayout
        lateinit var mSeekbarAudio: SeekBar
        lateinit var messageRead: ImageView
        lateinit var initial: TextView
        lateinit var duration: TextView
        lateinit var body: TextView
        lateinit var dateTime: TextView
        lateinit var layoutDate: LinearLayout
        lateinit var date: TextView
        lateinit var layoutMessage: LinearLayout
        lateinit var surfaceView: ImageView
        lateinit var play: ImageView
        lateinit var title: TextView
        lateinit var layoutExercise: RelativeLayout
        lateinit var exerciseImage: ImageView
        lateinit var exerciseType: TextView
        lateinit var exerciseTitle: TextView
        var messageTimestamp: String? = null
        var messageText: String? = null
        var message: ChatMessage? = null
        /**
         * True while the user drags the audio seek bar. onHolderProgress reads it so player
         * updates do not move the thumb under the finger.
         */
        var isSeeking = false
        var isSelectable = true
        /**
         * Created once per holder and declared before the init block, which attaches it, because
         * initializers run in textual order. onBindViewHolder detaches and re-attaches this same
         * instance.
         */
        val contextMenuListener = ContextMenuListener(this, this@ChatAdapter, 0)

        init {
            if (viewType == TYPE_MESSAGE_OWN) {
                edited = itemView.findViewById(R.id.edited)
            }
            if (viewType == TYPE_MESSAGE_OTHER) {
                val layoutButtons = itemView.findViewById<LinearLayout>(R.id.layout_buttons)
                val layoutButtons2 = itemView.findViewById<LinearLayout>(R.id.layout_buttons_2)
            }
            if (viewType == TYPE_IMAGE_OWN || viewType == TYPE_IMAGE_OTHER) {
                image = itemView.findViewById(R.id.image)
            }
            if (viewType == TYPE_MESSAGE_OWN || viewType == TYPE_MESSAGE_OTHER) {
                layoutRepliedMessage = itemView.findViewById(R.id.layout_replied_message)
                repliedMessageName = itemView.findViewById(R.id.replied_message_name)
                repliedMessageBody = itemView.findViewById(R.id.replied_message_body)
            }
            if (viewType == TYPE_MESSAGE_OWN ||
                viewType == TYPE_MESSAGE_OTHER ||
                viewType == TYPE_CONTENT_OWN ||
                viewType == TYPE_AUTOMESSAGE_OTHER ||
                viewType == TYPE_VIDEOCALL_LOG
            ) {
                body = itemView.findViewById(R.id.text)
            }
            if (viewType != TYPE_VIDEOCALL_LOG &&
                viewType != TYPE_IMAGE_OWN &&
                viewType != TYPE_IMAGE_OTHER
            ) {
                // Every layout except the video call and image ones has a datetime view.
                dateTime = itemView.findViewById(R.id.datetime)
            }
            if (viewType == TYPE_MESSAGE_OWN ||
                viewType == TYPE_CONTENT_OWN ||
                viewType == TYPE_AUDIO_OWN ||
                viewType == TYPE_VIDEO_OWN ||
                viewType == TYPE_FILE_OWN
            ) {
                // Only the five own-sender layouts other than images carry the saved and read
                // indicators.
                imageSaved = itemView.findViewById(R.id.image_saved)
                messageRead = itemView.findViewById(R.id.message_read)
            }
            // TYPE_AUDIO_OWN..TYPE_VIDEOCALL_LOG covers constants 6 to 12. Together with 0, 1 and
            // 4, every layout except the two image ones and the automessage one therefore gets a
            // date header.
            if (viewType == TYPE_MESSAGE_OWN ||
                viewType == TYPE_MESSAGE_OTHER ||
                viewType == TYPE_CONTENT_OWN ||
                viewType >= TYPE_AUDIO_OWN &&
                viewType <= TYPE_VIDEOCALL_LOG
            ) {
                layoutDate = itemView.findViewById(R.id.layout_date)
                date = itemView.findViewById(R.id.date)
            }
            // The range here is 6 to 11: audio, video and file rows, plus the text and content
            // rows. These get the message container, the like heart and the long-press menu.
            if (viewType == TYPE_MESSAGE_OWN ||
                viewType == TYPE_MESSAGE_OTHER ||
                viewType == TYPE_CONTENT_OWN ||
                viewType >= TYPE_AUDIO_OWN &&
                viewType <= TYPE_FILE_OTHER
            ) {
                layoutMessage = itemView.findViewById(R.id.layout_message)
                heart = itemView.findViewById(R.id.heart)
                layoutMessage.setOnCreateContextMenuListener(contextMenuListener)
            }
            if (viewType == TYPE_AUDIO_OWN || viewType == TYPE_AUDIO_OTHER) {
                layoutMessage = itemView.findViewById(R.id.layout_message)
                heart = itemView.findViewById(R.id.heart)
                layoutMessage.setOnCreateContextMenuListener(contextMenuListener)

                // Player
                audioPlay = itemView.findViewById(R.id.audio_play)
                audioPause = itemView.findViewById(R.id.audio_pause)
                initial = itemView.findViewById(R.id.initial)
                duration = itemView.findViewById(R.id.duration)
                mSeekbarAudio = itemView.findViewById(R.id.seekbar_audio)
                // One listener object per audio holder; its progress field keeps the last value
                // the user chose.
                mSeekbarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Última posición elegida por el usuario
                    var progress = 0

                    // Only user drags update the stored value, so the programmatic setProgress
                    // calls from onHolderProgress do not change the seek target.
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        if (fromUser) {
                            this.progress = progress
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        isSeeking = true
                    }

                    // On release, seeks the shared player to the chosen value and updates the
                    // elapsed label, treating the value as milliseconds. For example, 95000 gives
                    // 95 seconds, printed as 01:35.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        isSeeking = false
                        audioPlayer.seekTo(progress)
                        val seconds = progress / 1000
                        val minutes = (seconds / 60)
                        val displaySeconds = seconds % 60
                        initial.text = String.format("%02d:%02d", minutes, displaySeconds)
                    }
                })
            }
            if (viewType == TYPE_VIDEO_OWN || viewType == TYPE_VIDEO_OTHER) {
                play = itemView.findViewById(R.id.play)
                // Video rows use surfaceView for the thumbnail and play for the button that starts
                // playback.
                surfaceView = itemView.findViewById(R.id.surface)
            }
            if (viewType == TYPE_FILE_OWN || viewType == TYPE_FILE_OTHER) {
                surfaceView = itemView.findViewById(R.id.surface)
            }
            if (viewType == TYPE_VIDEOCALL_LOG) {
                title = itemView.findViewById<TextView>(R.id.title)
                image = itemView.findViewById(R.id.image)
            }
            if (viewType == TYPE_CONTENT_OWN) {
                exerciseImage = itemView.findViewById(R.id.exercise_image)
                exerciseTitle = itemView.findViewById(R.id.exercise_title)
                exerciseType = itemView.findViewById(R.id.exercise_type)
                layoutExercise = itemView.findViewById(R.id.layout_exercise)
            }
        }
    }

    // For Audio
    var audioPlayer = AudioPlayer(context)
    /**
     * The listener instance is kept in a property so onBindViewHolder can call onHolderStart on it
     * directly.
     */
    var audioListener = AudioPlayerListener()

    /**
     * Property initializers and init blocks run in textual order, so this block must stay below
     * audioPlayer and audioListener. It connects the single player to the listener that updates
     * rows.
     */
    init {
        audioPlayer.listener = audioListener
    }

    /**
     * Receives events from the shared AudioPlayer and updates the holder passed with each event.
     * Label updates go through activity.runOnUiThread.
     */
    inner class AudioPlayerListener : PlaybackCallbacks() {
        override fun onStateChange(state: Int) {
            val msg = String.format(
                "onStateChanged(%s)", when (state) {
                    1 -> "PAUSED"
                    0 -> "PLAYING"
                    3 -> "COMPLETED"
                    -1 -> "INVALID"
                    2 -> "RESET"
                    else -> "N/A"
                }
            )
        }

        /**
         * Sets the seek bar maximum to the full length and posts a TimeTextUpdater with flag 1 and
         * the length split into minutes and seconds. For a length of 125000, seconds is 125,
         * giving 2 minutes and 5 seconds.
         */
        override fun onHolderStart(holder: MessageViewHolder, length: Int) {
            holder.mSeekbarAudio.max = length
            val seconds = length / 1000
            val minutes = (seconds / 60)
            val displaySeconds = seconds % 60
            activity.runOnUiThread(
                TimeTextUpdater(
                    holder,
                    minutes,
                    displaySeconds,
                    1
                )
            )
        }

        /**
         * Moves the thumb only while the user is not dragging, animating the change from API 24,
         * where setProgress(int, boolean) exists. The elapsed time is always posted with flag 0.
         */
        override fun onHolderProgress(holder: MessageViewHolder, progress: Int) {
            if (!holder.isSeeking) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.mSeekbarAudio.setProgress(progress, true)
                } else {
                    holder.mSeekbarAudio.progress = progress
                }
            }
            val seconds = progress / 1000
            val minutes = (seconds / 60)
            val displaySeconds = seconds % 60
            activity.runOnUiThread(
                TimeTextUpdater(holder, minutes, displaySeconds, 0)
            )
        }

        /**
         * At the end of playback the row goes back to its play button and the shared player is
         * reset.
         */
        override fun onHolderEnd(holder: MessageViewHolder) {
            holder.audioPause.visibility = View.GONE
            holder.audioPlay.visibility = View.VISIBLE
            audioPlayer.reset()
            isPlaying = true
        }
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    /**
     * The holder's init block relies on this numbering through the ranges 6 to 11 and 6 to 12, so
     * reordering these values changes which views each layout binds.
     */
    companion object {
        private const val TYPE_MESSAGE_OWN = 0
        private const val TYPE_MESSAGE_OTHER = 1
        private const val TYPE_IMAGE_OWN = 2
        private const val TYPE_IMAGE_OTHER = 3
        private const val TYPE_CONTENT_OWN = 4
        private const val TYPE_AUTOMESSAGE_OTHER = 5
        private const val TYPE_AUDIO_OWN = 6
        private const val TYPE_AUDIO_OTHER = 7
        private const val TYPE_VIDEO_OWN = 8
        private const val TYPE_VIDEO_OTHER = 9
        private const val TYPE_FILE_OWN = 10
        private const val TYPE_FILE_OTHER = 11
        private const val TYPE_VIDEOCALL_LOG = 12
    }
}

/*
 * Binds a list of ChatMessage objects to RecyclerView rows. getItemViewType maps each message's
 * type, and whether its sender is userId, to one of twelve row kinds; onCreateViewHolder inflates
 * the matching layout, and MessageViewHolder looks up only the views that kind uses.
 * onBindViewHolder then fills those views, shows a day header when a message falls on a different
 * calendar day than the one before it, and attaches click listeners built from the adapter. One
 * AudioPlayer is shared by all rows, and its callbacks go to the inner AudioPlayerListener, which
 * updates the seek bar and time labels of the holder passed to it.
 */
package app.chat

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import chat.ChatMessage
import app.ui.AudioPlayer
import app.ui.PlaybackCallbacks
import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment
import org.apache.commons.lang3.StringUtils
import org.joda.time.format.DateTimeFormat

class MessagesAdapter(
    var activity: BaseActivity,
    var context: Context,
    var mInflater: LayoutInflater,
    var messages: List<ChatMessage>,
    val userId: String,
    var onAdapterLongPressed: SearchMessagesFragment.MessageActionListener,
    var clickListener: SearchMessagesFragment.MessageSelectListener,
    var permissionListener: SearchMessagesFragment.SearchClickListener,
    var downloadFileListener: SearchMessagesFragment.ItemSelectListener,
    var onDownloadAudioDurationListener: SearchMessagesFragment.ItemUpdateListener,
    var onDownloadVideoFrameListener: SearchMessagesFragment.MessageUpdateListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Timestamps are parsed with milliseconds and a numeric zone offset; a non-blank message.date
     * that does not match makes parseDateTime throw IllegalArgumentException during binding.
     */
    private val parsePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    /**
     * Hours 00 to 23 and minutes, shown as the per-message time.
     */
    private val timeFormat = "HH:mm"
    /**
     * Day-header format with the full weekday name, day, full month name and year; binding
     * uppercases its first character with StringUtils.capitalize.
     */
    private val dateFormat = "EEEE, dd MMMM yyyy"

    /**
     * A single player is shared by every audio row; init assigns it audioListener, so playback
     * callbacks reach whichever holder the player reports.
     */
    var audioPlayer: AudioPlayer = AudioPlayer(context)

    private var audioListener = AudioPlayerListener()
    var pendingMessage: ChatMessage? = null

    /**
     * Set to true when onHolderEnd resets the player after playback finishes.
     */
    var audioStopped = false

    init {
        audioPlayer.listener = audioListener
    }

    /**
     * Which fields are assigned depends on viewType; a lateinit field left unassigned for a kind
     * throws UninitializedPropertyAccessException if read, so binding code must touch only the
     * views that kind looks up.
     */
    inner class MessageViewHolder(itemView: View, viewType: Int) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var bodyText: TextView
        lateinit var dateTimeText: TextView
        var savedIcon: ImageView? = null
        var heartIcon: ImageView? = null
        var dateText: TextView? = null
        var dateLayout: LinearLayout? = null
        var messageLayout: LinearLayout? = null
        var repliedLayout: RelativeLayout? = null
        var repliedNameText: TextView? = null
        var repliedBodyText: TextView? = null
        lateinit var surfaceView: ImageView
        var gifView: WebView? = null
        lateinit var audioPlayButton: FrameLayout
        lateinit var audioPauseButton: FrameLayout
        lateinit var seekbarAudio: SeekBar
        lateinit var initialText: TextView
        lateinit var durationText: TextView
        lateinit var playIcon: ImageView
        var updatesEnabled = true

        /**
         * copyText and message are overwritten on every bind and read by MessageMenuClickListener,
         * so a recycled holder always reports its current message.
         */
        var copyText: String? = null
        var message: ChatMessage? = null

        /**
         * True while the user drags the audio seek bar; onMenuHolderProgress then leaves the thumb
         * where the finger puts it.
         */
        var seeking = false

        val contextMenuListener = ContextMenuListener(this@MessagesAdapter, this, 2)

        init {
            // Every kind that reaches the else branch of the text binding in onBindViewHolder is
            // in this list, so bodyText is assigned before it is written.
            if (viewType == DEFAULT_TYPE || viewType == OTHER_TYPE || viewType == IMAGE_OWN || viewType == IMAGE_OTHER || viewType == AUTOMESSAGE_OTHER) {
                bodyText = itemView.findViewById(R.id.text)
            }
            // Each layout is expected to contain a datetime view, because every row kind looks it
            // up.
            dateTimeText = itemView.findViewById(R.id.datetime)
            if (viewType == IMAGE_OWN || viewType == IMAGE_OTHER) {
                itemView.findViewById<ImageView>(R.id.image)
            }
            if (viewType == GIF_OTHER) {
                gifView = itemView.findViewById(R.id.gif)
            }
            if (viewType == DEFAULT_TYPE || viewType == AUDIO_OWN || viewType == VIDEO_OWN || viewType == FILE_OWN) {
                savedIcon = itemView.findViewById(R.id.image_saved)
            }
            // These kinds get the day-header views and heart icon; messageLayout is dereferenced
            // with !!, so their layouts must contain layout_message.
            if (viewType == DEFAULT_TYPE || viewType == OTHER_TYPE || viewType == AUDIO_OWN || viewType == AUDIO_OTHER ||
                viewType == VIDEO_OWN || viewType == VIDEO_OTHER || viewType == FILE_OWN || viewType == FILE_OTHER
            ) {
                dateLayout = itemView.findViewById(R.id.layout_date)
                dateText = itemView.findViewById(R.id.date)
                messageLayout = itemView.findViewById(R.id.layout_message)
                heartIcon = itemView.findViewById(R.id.heart)
                messageLayout!!.setOnCreateContextMenuListener(contextMenuListener)
            }
            // Only the two plain-text kinds carry the reply preview that onBindViewHolder fills
            // for TYPE_TEXT messages.
            if (viewType == DEFAULT_TYPE || viewType == OTHER_TYPE) {
                repliedLayout = itemView.findViewById(R.id.layout_replied_message)
                repliedNameText = itemView.findViewById(R.id.replied_message_name)
                repliedBodyText = itemView.findViewById(R.id.replied_message_body)
            }
            if (viewType == AUDIO_OWN || viewType == AUDIO_OTHER) {
                messageLayout = itemView.findViewById(R.id.layout_message)
                heartIcon = itemView.findViewById(R.id.heart)
                messageLayout!!.setOnCreateContextMenuListener(contextMenuListener)
                audioPlayButton = itemView.findViewById(R.id.audio_play)
                audioPauseButton = itemView.findViewById(R.id.audio_pause)
                initialText = itemView.findViewById(R.id.initial)
                durationText = itemView.findViewById(R.id.duration)
                seekbarAudio = itemView.findViewById(R.id.seekbar_audio)
                seekbarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Keeps only the last user-made position and ignores programmatic progress
                    // updates, so the seek sent on release reflects the drag.
                    private var progress : Int = 0

                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        if (fromUser) this.progress = progress
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        seeking = true
                    }

                    // Releasing the thumb ends seeking, moves the shared player and rewrites the
                    // elapsed label; for example, a progress of 125000 gives 125 seconds, which is
                    // 2 minutes and 5 seconds, shown as "02:05".
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        seeking = false
                        audioPlayer.seekTo(progress)

                        val position = progress
                        var seconds = position / 1000
                        var minutes = seconds / 60
                        seconds %= 60
                        initialText.text = String.format("%02d:%02d", minutes, seconds)
                    }
                })
            }
            if (viewType == VIDEO_OWN || viewType == VIDEO_OTHER) {
                playIcon = itemView.findViewById(R.id.play)
                surfaceView = itemView.findViewById(R.id.surface)
            }
            if (viewType == FILE_OWN || viewType == FILE_OTHER) {
                surfaceView = itemView.findViewById(R.id.surface)
            }
        }
    }

    /**
     * Receives the shared player's callbacks and applies them to the holder each callback names.
     */
    inner class AudioPlayerListener: PlaybackCallbacks() {
        /**
         * The seek bar max is set to the duration, so progress and duration share units; a
         * duration of 61500 gives 61 seconds, shown as "01:01".
         */
        override fun onMenuHolderStart(holder: MessageViewHolder, duration: Int) {
            holder.seekbarAudio.max = duration
            val position = duration
            val seconds = position / 1000
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            holder.durationText.text = String.format("%02d:%02d", minutes, remainingSeconds)
        }
        /**
         * The thumb is moved only when the user is not dragging, with animation on API 24 and
         * above; the elapsed minutes and seconds are handed to a CountdownRunnable run on the UI
         * thread.
         */
        override fun onMenuHolderProgress(holder: MessageViewHolder, position: Int) {
            if (!holder.seeking) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.seekbarAudio.setProgress(position, true)
                else
                    holder.seekbarAudio.setProgress(position)
            }

            val seconds = position / 1000
            val minutes = seconds / 60
            val remainingSeconds = seconds % 60
            activity.runOnUiThread(CountdownRunnable(holder, minutes, remainingSeconds,
                1
            ))
        }

        /**
         * When playback ends, the play button is shown again, the shared player is reset and
         * audioStopped is set.
         */
        public override fun onHolderEnd(holder: ChatAdapter.MessageViewHolder) {
            holder.audioPause.visibility = View.GONE
            holder.audioPlay.visibility = View.VISIBLE

            audioPlayer.reset()
            audioStopped = true
        }

        /**
         * Maps state codes -1 to 3 to names, and any other code to "N/A".
         */
        override fun onStateChange(state: Int) {
            val stateName = when (state) {
                -1 -> "INVALID"
                0 -> "PLAYING"
                1 -> "PAUSED"
                2 -> "RESET"
                3 -> "COMPLETED"
                else -> "N/A"
            }
            val message = String.format("onStateChanged(%s)", stateName)
        }
    }

    /**
     * For example, a TYPE_AUDIO message whose senderId equals userId becomes AUDIO_OWN (6). Text
     * and types 7 and 8 split into own and other text rows, automessages and GIFs always use
     * "other" layouts, and unlisted types fall back to OTHER_TYPE. Row-kind values overlap
     * numerically with message types, so the two sets must not be mixed.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messages[position]
        val type = message.type
        when (type) {
            TYPE_TEXT -> {
                return if (message.senderId == userId) DEFAULT_TYPE else OTHER_TYPE
            }
            TYPE_IMAGE -> {
                return if (message.senderId == userId) IMAGE_OWN else IMAGE_OTHER
            }
            TYPE_AUDIO -> {
                return if (message.senderId.equals(userId)) AUDIO_OWN else AUDIO_OTHER
            }
            TYPE_VIDEO -> {
                return if (message.senderId.equals(userId)) VIDEO_OWN else VIDEO_OTHER
            }
            TYPE_FILE -> {
                return if (message.senderId.equals(userId)) FILE_OWN else FILE_OTHER
            }
            // These message types are shown as plain text messages
            7, 8 -> {
                return if (message.senderId == userId) DEFAULT_TYPE else OTHER_TYPE
            }
            TYPE_AUTOMESSAGE -> {
                return AUTOMESSAGE_OTHER
            }
            TYPE_GIF -> {
                return GIF_OTHER
            }
            else -> {
                // Unknown message types are rendered as text rows from the other person.
                return OTHER_TYPE
            }
        }
    }

    /**
     * Binding runs for fresh and recycled holders alike, so each view that can vary per message is
     * reassigned here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MessageViewHolder
        val message = messages[position]
        val text = message.title

        vh.copyText = message.text
        vh.message = message

        // Image, GIF and automessage rows have no messageLayout, so the safe call skips them.
        vh.messageLayout?.setOnClickListener(SearchMessageClickListener(this, message, 0))

        when (message.type) {
            TYPE_GIF -> {
                // Colour 0 is fully transparent, so the row background shows behind the bundled
                // animation loaded from the app's assets.
                vh.gifView!!.setBackgroundColor(0)
                vh.gifView!!.loadUrl("file:///android_asset/dots.gif")
            }
            // Media rows have no bodyText; their content is set further down.
            TYPE_AUDIO, TYPE_VIDEO, TYPE_FILE -> {
            }
            else -> {
                vh.bodyText.text = message.text
            }
        }

        // The time label is written only when the message has a date.
        if (!message.date.isNullOrBlank()) {
            val parser = DateTimeFormat.forPattern(parsePattern)
            val formatter = DateTimeFormat.forPattern(timeFormat)
            val date = parser.parseDateTime(message.date)
            val formattedDate = formatter.print(date)
            vh.dateTimeText.text = formattedDate
        }

        val type = message.type
        // Own text, audio, video and file messages map to exactly the kinds that look up
        // savedIcon, which keeps the !! valid.
        if ((type == TYPE_TEXT || type == TYPE_AUDIO || type == TYPE_VIDEO || type == TYPE_FILE) &&
            message.senderId == userId) {
            if (message.saved) {
                vh.savedIcon!!.setImageResource(R.mipmap.message_saved)
            } else {
                vh.savedIcon!!.setImageResource(R.mipmap.message_not_saved)
            }
        }

        if (type == TYPE_TEXT) {
            if (message.liked) vh.heartIcon!!.visibility = View.VISIBLE else vh.heartIcon!!.visibility = View.GONE
        }

        // A header is shown at position 0, or when the day, month or year differs from the
        // previous message. Two messages an hour apart across midnight get a header, two on the
        // same day do not, and a previous message with no date yields null fields, so the header
        // is shown. Types 7, 8 and 9 map to text kinds, which have dateLayout.
        if ((type == TYPE_TEXT || type == TYPE_AUDIO || type == TYPE_VIDEO || type == TYPE_FILE ||
            type == 7 || type == 8 || type == 9) && !message.date.isNullOrBlank()) {
            if (position == 0) {
                vh.dateLayout!!.visibility = View.VISIBLE
                val parser = DateTimeFormat.forPattern(parsePattern)
                val formatter = DateTimeFormat.forPattern(dateFormat)
                val date = parser.parseDateTime(message.date)
                val formattedDate = formatter.print(date)
                vh.dateText!!.text = StringUtils.capitalize(formattedDate)
            } else {
                val previousMessage = messages[position - 1]
                val parser = DateTimeFormat.forPattern(parsePattern)
                val currentDate = parser.parseDateTime(message.date)
                val lastDate = if (previousMessage.date.isNullOrBlank()) null else parser.parseDateTime(previousMessage.date)
                val currentDay = currentDate.dayOfMonth
                val lastDay = lastDate?.dayOfMonth
                val currentMonth = currentDate.monthOfYear
                val lastMonth = lastDate?.monthOfYear
                val currentYear = currentDate.year
                val lastYear = lastDate?.year
                if (currentDay == lastDay && currentMonth == lastMonth && currentYear == lastYear) {
                    vh.dateLayout!!.visibility = View.GONE
                } else {
                    vh.dateLayout!!.visibility = View.VISIBLE
                    val formatter = DateTimeFormat.forPattern(dateFormat)
                    vh.dateText!!.text = StringUtils.capitalize(formatter.print(currentDate))
                }
            }
        }

        // A duration of 0 is treated as unknown, and the listener is asked to fetch it from
        // audioUrl. Otherwise the seek bar and duration label are filled through the same routine
        // the player uses when playback starts.
        if (type == TYPE_AUDIO) {
            val audioDuration = message.duration
            if (audioDuration == 0) {
                onDownloadAudioDurationListener.onItemUpdated(message.audioUrl, message)
            } else {
                audioListener.onMenuHolderStart(vh, audioDuration)
            }
            // Pausing clears seeking, swaps the pause button back to play and pauses the shared
            // player.
            vh.audioPauseButton.setOnClickListener {
                vh.seeking = false

                vh.audioPauseButton.visibility = View.GONE
                vh.audioPlayButton.visibility = View.VISIBLE
                audioPlayer.pause()

            }
            vh.audioPlayButton.setOnClickListener(ViewClickListener(this, message, vh, 3))
        }
        // A cached thumbnail is shown when present, otherwise the listener is asked to produce
        // one; the play icon gets its handler only when there is a video URL.
        if (type == TYPE_VIDEO) {
            val videoUrl = message.videoUrl
            if (!videoUrl.isNullOrBlank()) {
                if (message.thumbnail != null) {
                    vh.surfaceView.setImageBitmap(message.thumbnail)
                } else {
                    onDownloadVideoFrameListener.onMessageUpdated(message)
                }
                vh.playIcon.setOnClickListener(SearchMessageClickListener(message, this))
            }
        }
        if (type == TYPE_FILE) {
            val fileUrl = message.fileUrl
            if (!fileUrl.isNullOrBlank()) {
                // The extension taken from the URL picks the preview: a PDF icon for "pdf", a
                // Glide load of the remote image for jpg, jpeg or png, and a generic image icon
                // for anything else or when there is no extension. For example, a URL ending in
                // "scan.png" loads the picture itself.
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUrl)
                if (fileExtension != null) {
                    when (fileExtension) {
                        "pdf" -> {
                            vh.surfaceView.setImageResource(R.drawable.ic_pdf_icon)
                        }
                        "jpg" -> {
                            Glide.with(context).load(fileUrl).into(vh.surfaceView)
                        }
                        "jpeg" -> {
                            Glide.with(context).load(fileUrl).into(vh.surfaceView)
                        }
                        "png" -> {
                            Glide.with(context).load(fileUrl).into(vh.surfaceView)
                        }
                        else -> {
                            vh.surfaceView.setImageResource(R.drawable.ic_image_icon)
                        }
                    }
                } else {
                    vh.surfaceView.setImageResource(R.drawable.ic_image_icon)
                }
                vh.surfaceView.setOnClickListener(SearchMessageClickListener(this, message, 2))
            }
        }
        // A non-empty repliedText shows the reply preview. The name becomes the "you" string when
        // the current user's id matches repliedSenderId, and is repliedSenderName otherwise.
        if (type == TYPE_TEXT) {
            val repliedMessage = message.repliedText
            if (repliedMessage != null && repliedMessage != "") {
                vh.repliedLayout!!.visibility = View.VISIBLE
                val currentUser: UserBO? = App.accessor.currentUser()
                // Prefixing "" converts the id to a String so it can be compared with
                // repliedSenderId by content.
                val isCurrentUser = currentUser != null && "" + currentUser.id == message.repliedSenderId
                if (isCurrentUser) {
                    vh.repliedNameText!!.text = context.getString(R.string.you)
                } else {
                    vh.repliedNameText!!.text = message.repliedSenderName
                }
                vh.repliedBodyText!!.text = message.repliedText
            } else {
                vh.repliedLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Layouts are inflated with attachToRoot false, so RecyclerView can attach them itself.
     * getItemViewType returns only the twelve kinds handled here, which keeps itemView non-null at
     * the !!.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var itemView: View? = null
        when (viewType) {
            DEFAULT_TYPE -> {
                itemView = mInflater.inflate(R.layout.item_chat_message_own, parent, false)
            }
            OTHER_TYPE -> {
                itemView = mInflater.inflate(R.layout.item_chat_message_other, parent, false)
            }
            IMAGE_OWN -> {
                itemView = mInflater.inflate(R.layout.item_chat_image_own, parent, false)
            }
            IMAGE_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_image_other, parent, false)
            }
            GIF_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_gif_other, parent, false)
            }
            AUTOMESSAGE_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_automessage_other, parent, false)
            }
            AUDIO_OWN -> {
                itemView = mInflater.inflate(R.layout.item_chat_audio_own, parent, false)
            }
            AUDIO_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_audio_other, parent, false)
            }
            VIDEO_OWN -> {
                itemView = mInflater.inflate(R.layout.item_chat_video_own, parent, false)
            }
            VIDEO_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_video_other, parent, false)
            }
            FILE_OWN -> {
                itemView = mInflater.inflate(R.layout.item_chat_file_own, parent, false)
            }
            FILE_OTHER -> {
                itemView = mInflater.inflate(R.layout.item_chat_file_other, parent, false)
            }
        }
        return MessageViewHolder(itemView!!, viewType)
    }

    /**
     * The count follows whichever list messages currently refers to.
     */
    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * The TYPE_ constants are ChatMessage.type codes and the remaining constants are row kinds;
     * types 7, 8 and 9 have no names and appear as literals in the adapter.
     */
    companion object {
        private const val TYPE_TEXT = 0
        private const val TYPE_IMAGE = 1
        private const val TYPE_AUDIO = 2
        private const val TYPE_VIDEO = 3
        private const val TYPE_FILE = 4
        private const val TYPE_AUTOMESSAGE = 5
        private const val TYPE_GIF = 10

        private const val DEFAULT_TYPE = 0
        private const val OTHER_TYPE = 1
        private const val IMAGE_OWN = 2
        private const val IMAGE_OTHER = 3
        private const val GIF_OTHER = 4
        private const val AUTOMESSAGE_OTHER = 5
        private const val AUDIO_OWN = 6
        private const val AUDIO_OTHER = 7
        private const val VIDEO_OWN = 8
        private const val VIDEO_OTHER = 9
        private const val FILE_OWN = 10
        private const val FILE_OTHER = 11
    }
}

/*
 * Adapts a mutable list of chat messages into a RecyclerView. Each message's numeric type and
 * sender pick one of twelve row layouts. getItemViewType and onCreateViewHolder must agree on
 * those view type numbers, and ChatViewHolder looks up only the views each layout has.
 * onBindViewHolder then fills text, icons, day headers, media previews and click listeners, and it
 * touches only the views that the holder found for that type. One AudioPlayer is shared by every
 * audio row, and its progress and end events come back through the inner PlaybackListener.
 */
package app.chat

import android.content.Context
import android.graphics.Typeface
import android.os.Build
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
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.FavoriteMessagesFragment

import chat.ChatMessage
import app.ui.AudioPlayer
import app.ui.PlaybackCallbacks

import org.apache.commons.lang3.StringUtils
import org.joda.time.format.DateTimeFormat

/**
 * The caller-supplied listeners handle audio duration lookups, video frame loading and clicks. The
 * list is read in place on every bind, so changing it needs the matching notify call before the
 * next layout pass.
 */
class ChatThreadAdapter(
    val activity: BaseActivity,
    val context: Context,
    private val mInflater: LayoutInflater,
    val messages: MutableList<ChatMessage>,
    private val userId: String,
    val adapterLongPressListener: FavoriteMessagesFragment.FavoriteMessageListener,
    val permissionAskedListener: FavoriteMessagesFragment.OnRetryListener,
    val downloadFileListener: FavoriteMessagesFragment.DownloadFileListener,
    private val onDownloadAudioDurationListener: FavoriteMessagesFragment.MessageActionListener,
    private val onDownloadVideoFrameListener: FavoriteMessagesFragment.ChatMessageListener,
    val goToExerciseListener: FavoriteMessagesFragment.ExerciseMessageListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Joda pattern that every message dateTime string must match; parseDateTime throws
     * IllegalArgumentException otherwise, so a malformed timestamp fails the bind.
     */
    private val dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    private val timeFormat = "HH:mm"
    /**
     * Full weekday and month names in the default locale; the result is used for the day header
     * above a message.
     */
    private val dayFormat = "EEEE, dd MMMM yyyy"

    /**
     * Created in init and assigned as audioPlayer's listener, so every row's playback events go
     * through this one instance.
     */
    private val playbackListener: PlaybackListener
    val audioPlayer: AudioPlayer


    /**
     * Set to true by PlaybackListener.onHolderEnd once the shared player has finished and been
     * reset.
     */
    var hasAudioFinished: Boolean = false
    var playingMessage: ChatMessage?=null



    /**
     * The player must exist before its listener is attached, hence the order; both are ready
     * before any row is bound.
     */
    init {
        this.audioPlayer = AudioPlayer(context)
        this.playbackListener = PlaybackListener()
        this.audioPlayer.listener = this.playbackListener
    }


    // View types: 0 message own, 1 message other, 2 image own, 3 image other, 4 exercise own,
    // 5 automessage other, 6 audio own, 7 audio other, 8 video own, 9 video other, 10 file own, 11 file other
    override fun getItemViewType(position: Int): Int {
        // The view type depends on the message type and on whether senderId equals userId. For
        // example, a type 1 message sent by the current user becomes view type 2, and the same
        // message from someone else becomes 3.
        val message = messages[position]
        // Any message type not handled below, such as 6 or 9, keeps this default and shows as
        // another person's text row.
        var result = 1
        when (message.type) {
            0 -> result = if (!message.senderId.equals(userId)) 1 else 0
            1 -> result = if (message.senderId.equals(userId)) 2 else 3
            2 -> result = if (message.senderId.equals(userId)) 6 else 7
            3 -> result = if (message.senderId.equals(userId)) 8 else 9
            4 -> result = if (message.senderId.equals(userId)) 10 else 11
            // Types 7 and 8 reuse the plain text rows, so they get the same own and other split as
            // type 0.
            7, 8 -> result = if (!message.senderId.equals(userId)) 1 else 0
            5 -> result = 5
            10 -> result = 4
        }
        return result
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ChatViewHolder.
        val chatViewHolder = holder as ChatViewHolder

        val message = messages[position]
        // The current id, body and message are stored on the holder, which is also passed to its
        // ContextMenuListener, so the row's latest data travels with the recycled holder.
        chatViewHolder.messageId = message.id
        chatViewHolder.messageBody = message.body
        chatViewHolder.message = message

        // Audio, video and file rows (message types 2, 3 and 4) never initialise the lateinit
        // body, so touching it there would throw. A deleted message shows a placeholder in italics
        // in place of its body, and a blank body hides the text view.
        if (message.type != 2 && message.type != 3 && message.type != 4) {
            if (!message.isDeleted) {
                if (message.body.isNotBlank()) {
                    chatViewHolder.body.visibility = View.VISIBLE
                    chatViewHolder.body.text = message.body
                    chatViewHolder.body.setTypeface(ResourcesCompat.getFont(context, R.font.sofia_pro_regular), Typeface.NORMAL)
                    chatViewHolder.body.setTextColor(ContextCompat.getColor(context, R.color.text_color_dark))
                } else {
                    chatViewHolder.body.visibility = View.GONE
                }
            } else {
                chatViewHolder.body.visibility = View.VISIBLE
                chatViewHolder.body.text = context.getString(R.string.deleted_message)
                chatViewHolder.body.setTypeface(ResourcesCompat.getFont(context, R.font.sofia_pro_regular_italic), Typeface.ITALIC)
                chatViewHolder.body.setTextColor(ContextCompat.getColor(context, R.color.text_color_regular))
            }
        }

        // Only the clock time is shown here. For example, "2020-03-05T14:07:00.000+0100" parses
        // and prints as "14:07" in the default time zone.
        if (message.dateTime.isNotBlank()) {
            val tf = DateTimeFormat.forPattern(timeFormat)
            val formatterRead = DateTimeFormat.forPattern(dateTimeFormat)
            val dateTime = formatterRead.parseDateTime(message.dateTime)
            val time = tf.print(dateTime)
            chatViewHolder.dateTime.text = time
        }

        // Own messages of these types map to view types 0, 8, 10, 4 and 6, and each of those
        // holders looks up savedIcon. That is why the non-null assertion holds for own messages
        // only.
        if (message.type == 0 || message.type == 2 || message.type == 3 || message.type == 4 || message.type == 10) {
            if (message.senderId.equals(userId)) {
                if (message.isSaved) {
                    chatViewHolder.savedIcon!!.setImageResource(R.mipmap.message_saved)
                } else {
                    chatViewHolder.savedIcon!!.setImageResource(R.mipmap.message_not_saved)
                }
            }
        }

        // The safe call matters because only some view types look up the heart view.
        if (message.type == 0 || message.type == 1 || message.type == 10) {
            if (message.isFavorite) {
                chatViewHolder.heartIcon?.visibility = View.VISIBLE
            } else {
                chatViewHolder.heartIcon?.visibility = View.GONE
            }
        }

        // Holders for view types 2, 3 and 5 have no dateLayout or dateText, so the safe calls
        // quietly skip the header for them.
        if (message.type == 0 || message.type == 1 || message.type == 2 || message.type == 3 || message.type == 4 || message.type == 7 || message.type == 8 || message.type == 9 || message.type == 10) {
            if (message.dateTime.isNotBlank()) {
                // The first item always shows a day header, for example "Thursday, 05 March 2020".
                // capitalize uppercases only the first character, which helps locales that write
                // weekday names in lower case.
                if (position == 0) {
                    chatViewHolder.dateLayout?.visibility = View.VISIBLE
                    val tf = DateTimeFormat.forPattern(dayFormat)
                    val formatterRead = DateTimeFormat.forPattern(dateTimeFormat)
                    val dateTime = formatterRead.parseDateTime(message.dateTime)
                    val time = tf.print(dateTime)
                    chatViewHolder.dateText?.text = StringUtils.capitalize(time)
                } else {
                    val previousMessage = messages[position - 1]
                    val formatterRead = DateTimeFormat.forPattern(dateTimeFormat)
                    val dateTimeCurrent = formatterRead.parseDateTime(message.dateTime)
                    // A previous message with a blank dateTime yields null, which forces the
                    // header to show for the current message.
                    val dateTimePrevious = if (previousMessage.dateTime.isNotBlank()) formatterRead.parseDateTime(previousMessage.dateTime) else null

                    // The header is hidden only when both messages fall on the same calendar day.
                    // Comparing year, month and day separately means two messages from 23:59 and
                    // 00:01 get a new header.
                    if (dateTimePrevious != null
                        && dateTimeCurrent.year == dateTimePrevious.year
                        && dateTimeCurrent.monthOfYear == dateTimePrevious.monthOfYear
                        && dateTimeCurrent.dayOfMonth == dateTimePrevious.dayOfMonth
                    ) {
                        chatViewHolder.dateLayout?.visibility = View.GONE
                    } else {
                        chatViewHolder.dateLayout?.visibility = View.VISIBLE
                        val tf = DateTimeFormat.forPattern(dayFormat)
                        val formatterRead = DateTimeFormat.forPattern(dateTimeFormat)
                        val dateTime = formatterRead.parseDateTime(message.dateTime)
                        val time = tf.print(dateTime)
                        chatViewHolder.dateText?.text = StringUtils.capitalize(time)
                    }
                }
            }
        }

        if (message.type == 2) {
            // A duration of 0 means it is not known yet, so the caller is asked to fetch it. A
            // known duration sets the seek bar maximum and the length label right away.
            if (message.duration == 0) {
                onDownloadAudioDurationListener.onMessageAction(message.audioUrl, message)
            } else {
                this.playbackListener.onWidgetHolderStart(chatViewHolder, message.duration)
            }
            chatViewHolder.audioPause.setOnClickListener {
            }

            // The last argument, 2, is passed through to ViewClickListener together with this
            // adapter, the message and the holder.
            chatViewHolder.audioPlay.setOnClickListener(ViewClickListener(this, message, chatViewHolder, 2))
        }


        if (message.type == 3 && message.videoUrl.isNotBlank()) {
            // A cached frame on the message is shown directly. Otherwise the caller is asked to
            // produce one, and the row is filled once a frame is stored and the row is bound
            // again.
            if (message.videoFrame != null) {
                chatViewHolder.surfaceView.setImageBitmap(message.videoFrame)
            } else {
                this.onDownloadVideoFrameListener.onItemSelected(message)
            }
            chatViewHolder.play.setOnClickListener(FavoriteMessageClickListener(message, this))
        }

        if (message.type == 4 && message.fileUrl.isNotBlank()) {
            // Only the extension taken from the URL decides the preview: pdf gets a fixed icon,
            // jpg, png and jpeg are loaded as images by Glide, and anything else gets a generic
            // icon.
            when (MimeTypeMap.getFileExtensionFromUrl(message.fileUrl)) {
                "pdf" -> chatViewHolder.surfaceView.setImageResource(R.drawable.ic_pdf_icon)
                "jpg" -> Glide.with(context).load(message.fileUrl).into(chatViewHolder.surfaceView)
                "png" -> Glide.with(context).load(message.fileUrl).into(chatViewHolder.surfaceView)
                "jpeg" -> Glide.with(context).load(message.fileUrl).into(chatViewHolder.surfaceView)
                else -> chatViewHolder.surfaceView.setImageResource(R.drawable.ic_image_icon)
            }
            // Exercise and file rows all use FavoriteMessageClickListener, told apart by the
            // trailing code (1 here, 2 and 3 for the exercise views).
            chatViewHolder.surfaceView.setOnClickListener(FavoriteMessageClickListener(this,message,1))
        }


        // Message type 0 maps to view type 0 or 1, and both of those holders look up the reply
        // views, so the non-null assertions below hold.
        if (message.type == 0) {
            if (message.repliedBody.isNotBlank()) {
                chatViewHolder.repliedLayout!!.visibility = View.VISIBLE

                val user = App.accessor.getCurrentUser()
                // The reply's author is compared with the logged-in user from App.accessor rather
                // than with userId. A match shows the "you" string, and a missing user falls back
                // to the stored sender name.
                if (user != null && user.id.toString() == message.repliedSenderId) {
                    chatViewHolder.repliedName!!.text = context.getString(R.string.you)
                } else {
                    chatViewHolder.repliedName!!.text =
                        message.repliedSenderName
                }

                if (message.repliedDeleted) {
                    chatViewHolder.repliedBody!!.text = context.getString(R.string.deleted_message)
                    chatViewHolder.repliedBody!!.setTypeface(
                        ResourcesCompat.getFont(context, R.font.sofia_pro_regular_italic),
                        Typeface.ITALIC
                    )
                    chatViewHolder.repliedBody!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_color_regular
                        )
                    )
                } else {
                    chatViewHolder.repliedBody!!.text = message.repliedBody
                    chatViewHolder.repliedBody!!.setTypeface(
                        ResourcesCompat.getFont(context, R.font.sofia_pro_regular),
                        Typeface.NORMAL
                    )
                    chatViewHolder.repliedBody!!.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.text_color_dark
                        )
                    )
                }
            } else {
                chatViewHolder.repliedLayout!!.visibility = View.GONE
            }

            // The edited label exists only in view type 0, which is the own-message layout.
            // Checking the sender first keeps the lateinit edited from being read on other
            // people's rows.
            if ((message.senderId == userId)) {
                if ((message.isEdited && !message.isDeleted)) {
                    chatViewHolder.edited.visibility = View.VISIBLE
                } else {
                    chatViewHolder.edited.visibility = View.GONE
                }
            }
        }


        // Message type 10 maps to view type 4, the only holder that finds the exercise views. The
        // image URL is read null-safely, but the title and type assert that exercise is non-null.
        if (message.type == 10) {
            Glide.with(context).load(message.exercise?.image)
                .transform(CenterCrop(), RoundedCorners(25))
                .into(chatViewHolder.exerciseImage)
            chatViewHolder.exerciseTitle.text = message.exercise!!.title
            chatViewHolder.exerciseType.text = message.exercise!!.type


            chatViewHolder.layoutExercise.setOnClickListener(FavoriteMessageClickListener(this,message,2))
            chatViewHolder.exerciseImage.setOnClickListener(FavoriteMessageClickListener(this,message,3))
        }
    }

    /**
     * This mapping must mirror getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View? = null
        when (viewType) {
            0 -> view = mInflater.inflate(R.layout.item_chat_message_own, parent, false)
            1 -> view = mInflater.inflate(R.layout.item_chat_message_other, parent, false)
            2 -> view = mInflater.inflate(R.layout.item_chat_image_own, parent, false)
            3 -> view = mInflater.inflate(R.layout.item_chat_image_other, parent, false)
            4 -> view = mInflater.inflate(R.layout.item_chat_content_own, parent, false)
            5 -> view = mInflater.inflate(R.layout.item_chat_automessage_other, parent, false)
            6 -> view = mInflater.inflate(R.layout.item_chat_audio_own, parent, false)
            7 -> view = mInflater.inflate(R.layout.item_chat_audio_other, parent, false)
            8 -> view = mInflater.inflate(R.layout.item_chat_video_own, parent, false)
            9 -> view = mInflater.inflate(R.layout.item_chat_video_other, parent, false)
            10 -> view = mInflater.inflate(R.layout.item_chat_file_own, parent, false)
            11 -> view = mInflater.inflate(R.layout.item_chat_file_other, parent, false)
        }


        // A view type outside 0 to 11 leaves view null, so the assertion throws.
        return ChatViewHolder(view!!, viewType)
    }

    override fun getItemCount(): Int {
        return messages.size
    }


    /**
     * The fields that get filled depend on viewType. Each lateinit field is set only for the view
     * types whose layout has that view, and reading it on any other type throws.
     */
    inner class ChatViewHolder(view: View, viewType: Int) :
        RecyclerView.ViewHolder(view) {
        lateinit var body: TextView
        lateinit var dateTime: TextView
        var dateLayout: LinearLayout? = null
        var dateText: TextView? = null
        var messageId: String? = null
        var messageBody: String? = null
        var message: ChatMessage? = null
        var repliedName: TextView? = null
        var repliedBody: TextView? = null
        var repliedLayout: RelativeLayout? = null
        var messageLayout: LinearLayout? = null
        lateinit var edited: TextView

        var heartIcon: ImageView? = null
        lateinit var audioPlay: FrameLayout
        lateinit var audioPause: FrameLayout
        lateinit var mSeekbarAudio: SeekBar
        lateinit var initial: TextView
        lateinit var duration: TextView
        lateinit var surfaceView: ImageView
        lateinit var play: ImageView
        lateinit var exerciseImage: ImageView
        lateinit var exerciseType: TextView
        lateinit var exerciseTitle: TextView
        /**
         * True while the user drags the seek bar, so that player progress updates do not move the
         * bar under their finger.
         */
        var isSeeking = false
        var isProgressEnabled = true
        var savedIcon: ImageView? = null
        lateinit var layoutExercise: RelativeLayout



        /**
         * Every row gets its own listener built with this holder, and it is attached to
         * messageLayout only for the view types that have one.
         */
        val contextMenuListener = ContextMenuListener(this@ChatThreadAdapter, this, 1)

        init {
            // Only the own text layout has an edited label.
            if(viewType==0) {
                edited = view.findViewById<TextView>(R.id.edited)
            }

            //Texto
            if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3 || viewType == 4 || viewType == 5) {

                body = view.findViewById<TextView>(R.id.text)
                if (viewType == 2 || viewType == 3) { //Imagen

                    val image = view.findViewById<ImageView>(R.id.image)


                }
            }

            dateTime = view.findViewById<TextView>(R.id.datetime)

            //OptionMenu enviadas
            if (viewType == 0 || viewType == 4 || viewType == 6 || viewType == 8 || viewType == 10) {
                // Sent rows of view types 0, 4, 6, 8 and 10 carry the saved or not-saved icon.
                savedIcon = view.findViewById<ImageView>(R.id.image_saved)
            }

           //Header fecha
            if (viewType == 0 || viewType == 1 || viewType == 4 || viewType == 6 || viewType == 7 || viewType == 8 || viewType == 9 || viewType == 10 || viewType == 11) {
                // Besides the day header views, these layouts supply the message container that
                // hosts the context menu and the heart icon.
                dateLayout = view.findViewById<LinearLayout>(R.id.layout_date)
                dateText = view.findViewById<TextView>(R.id.date)

                messageLayout = view.findViewById<LinearLayout>(R.id.layout_message)
                heartIcon = view.findViewById(R.id.heart)

                messageLayout!!.setOnCreateContextMenuListener(contextMenuListener)
            }

            //Replied
            if (viewType == 0 || viewType == 1) {
                repliedLayout = view.findViewById<RelativeLayout>(R.id.layout_replied_message)
                repliedName = view.findViewById<TextView>(R.id.replied_message_name)
                repliedBody = view.findViewById<TextView>(R.id.replied_message_body)
            }

            //Audios
            if (viewType == 6 || viewType == 7) {
                // Audio rows look up messageLayout and heartIcon again, since view types 6 and 7
                // are also covered by the block above.
                messageLayout = view.findViewById<LinearLayout>(R.id.layout_message)
                heartIcon = view.findViewById(R.id.heart)

                messageLayout!!.setOnCreateContextMenuListener(contextMenuListener)

                audioPlay = view.findViewById<FrameLayout>(R.id.audio_play)
                audioPause = view.findViewById<FrameLayout>(R.id.audio_pause)
                initial = view.findViewById<TextView>(R.id.initial)
                duration = view.findViewById<TextView>(R.id.duration)
                mSeekbarAudio = view.findViewById<SeekBar>(R.id.seekbar_audio)
                mSeekbarAudio.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // Only drags by the user are recorded. Changes made by setProgress during
                        // playback are ignored, so they never cause a seek.
                        if (fromUser) {
                            seekPosition = progress
                        }
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {
                        isSeeking = true
                    }

                    // The shared player seeks only when the drag ends. For example, 95000 ms gives
                    // 95 seconds, shown in the elapsed label as "01:35".
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        isSeeking = false
                        audioPlayer.seekTo(seekPosition)
                        val ms = seekPosition / 1000
                        val sec = ms % 60
                        val min = ms / 60
                        initial.setText(String.format("%02d:%02d", min, sec))
                    }

                    // Holds the last position the user dragged to, in the same millisecond units
                    // as the bar's maximum.
                    var seekPosition: Int = 0
                })

            }

            // Video and file rows both use the surface image for their preview, but only video
            // rows have a play button.
            if (viewType == 8 || viewType == 9) {
                this.play = view.findViewById<ImageView>(R.id.play)
                this.surfaceView = view.findViewById<ImageView>(R.id.surface)
            }

            if (viewType == 10 || viewType == 11) {
                this.surfaceView = view.findViewById<ImageView>(R.id.surface)
            }


            if (viewType == 4) {
                this.exerciseImage = view.findViewById<ImageView>(R.id.exercise_image)
                this.exerciseTitle = view.findViewById<TextView>(R.id.exercise_title)
                this.exerciseType = view.findViewById<TextView>(R.id.exercise_type)
                this.layoutExercise=view.findViewById(R.id.layout_exercise)
            }
        }
    }




    /**
     * Maps the shared player's events back to the row that is playing.
     */
    inner class PlaybackListener : PlaybackCallbacks() {
        public override fun onWidgetHolderStart(holder: ChatViewHolder, duration: Int) {
            // The seek bar's maximum is the duration in milliseconds, so progress values line up
            // with player positions. For example, 125000 ms shows as "02:05".
            holder.mSeekbarAudio.max = duration
            val ms = duration / 1000
            val sec = ms % 60
            val min = ms / 60
            holder.duration.text = String.format("%02d:%02d", min, sec)
        }

        /**
         * When playback ends, the row goes back to showing the play button, and the shared player
         * is reset for the next clip.
         */
        public override fun onHolderEnd(holder: ChatAdapter.MessageViewHolder) {
            holder.audioPause.visibility = View.GONE
            holder.audioPlay.visibility = View.VISIBLE
            audioPlayer.reset()
            hasAudioFinished = true
        }

        public override fun onWidgetHolderProgress(holder: ChatViewHolder, progress: Int) {
            // The bar is left alone during a user drag, but the elapsed time label below is still
            // updated.
            if (!holder.isSeeking) {
                // The animated setProgress overload exists only from API 24 (N). Older devices set
                // the progress directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.mSeekbarAudio.setProgress(progress, true)
                } else {
                    holder.mSeekbarAudio.progress = progress
                }
            }
            val ms = progress / 1000
            val sec = ms % 60
            val min = ms / 60
            // runOnUiThread runs the runnable at once when called on the UI thread and queues it
            // otherwise, so the label update always happens on the UI thread.
            activity.runOnUiThread(CountdownRunnable(holder, min, sec, 0))
        }

        public override fun onStateChange(state: Int) {
            val stateName: String
            when (state) {
                0 -> stateName = "PLAYING"
                1 -> stateName = "PAUSED"
                2 -> stateName = "RESET"
                3 -> stateName = "COMPLETED"
                -1 -> stateName = "INVALID"
                else -> stateName = "N/A"
            }
            val message = String.format("onStateChanged(%s)", stateName)
        }
    }


}

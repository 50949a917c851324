package com.dallario.ifeeltherapist.fragments

import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.bumptech.glide.Glide
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.viewmodels.ContentSharingDetailViewModel
import app.ui.AudioPlayer
import app.ui.PlaybackCallbacks
import app.ui.listeners.ContentSharingClickListener
import app.ui.listeners.ContentSharingTimeRunnable

/**
 * Shows one pill, exercise or podcast chosen by the "contentType" argument. For podcasts it also
 * owns an AudioPlayer whose progress drives the seek bar and the time labels.
 */
class ContentSharingDetailFragment : Fragment() {
    val viewModel by viewModels<ContentSharingDetailViewModel>()
    private lateinit var image: ImageView
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var textExercise: TextView
    private lateinit var textPill: WebView
    private lateinit var type: TextView
    private lateinit var layoutPodcast: RelativeLayout
    lateinit var seekBar: SeekBar
    lateinit var textInitial: TextView
    lateinit var duration: TextView
    lateinit var buttonPlay: ImageView
    lateinit var buttonPause: ImageView
    lateinit var editText: EditText
    private lateinit var layoutSend: LinearLayout
    private var isFirstLoad = true

    private lateinit var playbackListener: PlaybackListener
    var audioPlayer: AudioPlayer? = null
    var userSeeking = false
    var isReady = true
    val initial: TextView get() = textInitial

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu removes any items the activity added while this fragment is shown.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_content_detail, container, false)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        layoutSend = view.findViewById(R.id.chat__container__chat_input)

        // Content loads only when both "toolId" and "contentType" are present. Otherwise no
        // observer fires and the views keep their layout defaults.
        if (requireArguments().containsKey("toolId") && requireArguments().containsKey(
                "contentType"
            )
        ) {
            viewModel.comesFromChat = requireArguments().getBoolean("comesFromChat")

            // When opened from chat, the send input is hidden.
            if (viewModel.comesFromChat) {
                layoutSend.visibility = View.GONE
            }

            val toolId = requireArguments().getString("toolId")
            if (toolId != null) {
                // "toolId" arrives as a string. A non-numeric value throws NumberFormatException
                // here.
                val id = toolId.toInt()
                val language = requireArguments().getString("toolLanguage")

                // 1 is a podcast, 2 an exercise and 3 a pill, as the list and the chat number them.
                // Any other value loads nothing.
                when (requireArguments().getInt("contentType")) {
                    1 -> viewModel.loadPodcast(id, language)
                    2 -> viewModel.loadExercise(id, language)
                    3 -> viewModel.loadPill(id, language)
                }
            }
        }

        image = view.findViewById(R.id.image)
        icon = view.findViewById(R.id.icon)
        title = view.findViewById(R.id.title)
        textExercise = view.findViewById(R.id.exercise_text)
        textPill = view.findViewById(R.id.pill_text)
        type = view.findViewById(R.id.type)
        layoutPodcast = view.findViewById(R.id.layout_podcast)
        seekBar = view.findViewById(R.id.seekbar_audio)
        textInitial = view.findViewById(R.id.initial)
        duration = view.findViewById(R.id.duration)
        buttonPlay = view.findViewById(R.id.button_play)
        buttonPause = view.findViewById(R.id.button_pause)
        editText = view.findViewById(R.id.text)
        view.findViewById<FrameLayout>(R.id.send).setOnClickListener {
            // Empty or null text is never sent.
            if (editText.text?.toString() != "" && editText.text?.toString() != null) {
                ContentSharingClickListener(this, 0).onClick(it)
            }
        }


        // The host activity must be a BaseActivity. The content observers below further require a
        // ContentSharingActivity.
        viewModel.syncStatus.observe(viewLifecycleOwner) { isSyncing ->
            (activity as BaseActivity).showSyncStatus(isSyncing)
        }

        viewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading)
                (activity as BaseActivity).showProgress()
            else
                (activity as BaseActivity).hideProgress()
        }
        // LiveData can deliver after the fragment is detached. The guard skips work that needs the
        // activity or a context.
        viewModel.podcast.observe(viewLifecycleOwner) { bo ->
            if (activity != null && isAdded) {
                (requireActivity() as ContentSharingActivity).setCustomTitle(
                    getString(R.string.podcasts)
                )
                textExercise.visibility = View.GONE
                textPill.visibility = View.GONE
                layoutPodcast.visibility = View.VISIBLE
                Glide.with(this@ContentSharingDetailFragment)
                    .load(
                        App.accessor.getInstance().buildGlideUrl(
                            bo.backgroundUrl!!
                        )
                    )
                    .into(image)
                title.text = bo.title
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_headphones
                    )
                )
                type.text = requireContext().getString(R.string.podcast)
                duration.text = bo.duration
                audioPlayer?.stop()
                audioPlayer?.mediaPlayer?.release()
                audioPlayer?.mediaPlayer = null
                audioPlayer = AudioPlayer(requireContext()).also {
                    playbackListener = PlaybackListener()
                    it.listener = playbackListener
                }
                Thread {
                var mmr: MediaMetadataRetriever? = null
                try {
                    mmr = MediaMetadataRetriever()
                    // The first attempt passes an empty header map. If it throws, the catch below
                    // repeats the read with the plain overload.
                    mmr.setDataSource(
                        (viewModel.podcast.value!! as ExerciseBO.PodcastBO).audio,
                        HashMap()
                    )
                    // METADATA_KEY_DURATION is in milliseconds. A missing value fails on !! and
                    // falls through to the retry path.
                    postDuration(
                        mmr.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION
                        )!!
                            .toInt()
                    )
                } catch (e: Exception) {
                    // Retry reading the duration without request headers
                    try {
                        mmr?.release()
                        mmr = MediaMetadataRetriever()
                        mmr.setDataSource(
                            (viewModel.podcast.value!! as ExerciseBO.PodcastBO).audio
                        )
                        postDuration(
                            mmr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION
                            )!!
                                .toInt()
                        )
                        mmr.release()
                    } catch (ignored: Exception) {
                        // The duration stays unknown
                    } finally {
                        mmr?.release()
                    }
                } finally {
                    mmr?.release()
                }
                }.start()
                buttonPause.setOnClickListener {
                    buttonPause.visibility = View.GONE
                    buttonPlay.visibility = View.VISIBLE
                    audioPlayer?.pause()
                }

                // A paused podcast resumes; otherwise the player is reset before playing bo.audio.
                buttonPlay.setOnClickListener {
                    buttonPlay.visibility = View.GONE
                    buttonPause.visibility = View.VISIBLE
                    if (audioPlayer?.isPrepared == true) audioPlayer?.resume() else {
                        audioPlayer?.reset()
                        audioPlayer?.play(bo.audio)
                    }
                }

                // The seek bar's max is the duration in milliseconds, so its progress is a
                // playback position in milliseconds.
                seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seek: SeekBar,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                    }

                    // While the thumb is held, onSeek leaves the bar alone so playback updates
                    // don't pull it from under the finger.
                    override fun onStartTrackingTouch(seek: SeekBar) {
                        userSeeking = true
                    }

                    // The seek is applied only on release, not on every progress change.
                    override fun onStopTrackingTouch(seek: SeekBar) {
                        audioPlayer!!.seekTo(seek.progress)
                        userSeeking = false
                    }
                })
            }
        }
        viewModel.exercise.observe(viewLifecycleOwner) { bo ->
            if (activity != null && isAdded) {
                (requireActivity() as ContentSharingActivity).setCustomTitle(
                    getString(R.string.exercises)
                )
                textExercise.visibility = View.VISIBLE
                textPill.visibility = View.GONE
                layoutPodcast.visibility = View.GONE
                Glide.with(this@ContentSharingDetailFragment)
                    .load(
                        App.accessor.getInstance().buildGlideUrl(
                            bo.image!!
                        )
                    )
                    .into(image)
                title.text = bo.title
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_weight
                    )
                )
                type.text = requireContext().getString(R.string.exercise)
                textExercise.text = bo.description
            }
        }
        viewModel.pill.observe(viewLifecycleOwner) { data ->
            if (activity != null && isAdded) {
                (requireActivity() as ContentSharingActivity).setCustomTitle(
                    getString(R.string.pills)
                )
                textPill.visibility = View.VISIBLE
                textExercise.visibility = View.GONE
                layoutPodcast.visibility = View.GONE
                // A blank thumbnail skips the Glide load, so the image view keeps whatever it
                // already showed.
                if (!data.thumbnailUrl.isBlank()) {
                    Glide.with(this@ContentSharingDetailFragment)
                        .load(
                            App.accessor.getInstance().buildGlideUrl(
                                data.thumbnailUrl!!
                            )
                        )
                        .into(image)
                }
                title.text = data.title
                icon.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_pill
                    )
                )
                type.text = requireContext().getString(R.string.pill)
                data.description!!
                textPill.visibility = View.VISIBLE
                // The description is rendered as HTML in the WebView, decoded as UTF-8.
                textPill.loadData(
                    Base64.encodeToString(
                        data.description!!.toByteArray(Charsets.UTF_8),
                        Base64.NO_PADDING
                    ),
                    "text/html; charset=utf-8",
                    "base64"
                )
            }
        }
        // True closes the whole activity. False clears the sync indicator by passing null.
        viewModel.shouldFinish.observe(viewLifecycleOwner) { shouldShowExceededMessageAndFinish ->
            if (shouldShowExceededMessageAndFinish)
                requireActivity().finish()
            else
                (requireActivity() as BaseActivity).showSyncStatus(null)
        }
        return view
    }

    /**
     * The player lives with the fragment, not its view, so it is stopped and its MediaPlayer
     * released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (audioPlayer != null) {
            audioPlayer!!.stop()
            if (audioPlayer != null) {
                if (audioPlayer!!.mediaPlayer != null) {
                    audioPlayer!!.mediaPlayer!!.release()
                    audioPlayer!!.mediaPlayer = null
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (viewModel.pill.value != null) {
            textPill.visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // The WebView is hidden whenever the fragment stops. onStart makes it visible again
        // once a pill is loaded.
        textPill.visibility = View.GONE
    }

    private fun postDuration(durationMillis: Int) {
        activity?.runOnUiThread {
            if (isAdded) playbackListener.onDuration(durationMillis)
        }
    }

    private inner class PlaybackListener : PlaybackCallbacks() {
        /**
         * For example, 125000 ms gives 125 s, shown as 2 min 5 s. The last runnable argument is 1
         * here and 0 in onSeek.
         */
        override fun onDuration(durationMillis: Int) {
            seekBar.max = durationMillis
            val seconds = durationMillis / 1000
            val minutesOnly = seconds / 60
            val secondsOnly = seconds % 60
            // runOnUiThread runs the label update on the main thread whichever thread delivers the
            // callback.
            requireActivity().runOnUiThread(
                ContentSharingTimeRunnable(
                    this@ContentSharingDetailFragment,
                    minutesOnly,
                    secondsOnly,
                    1
                )
            )
        }

        /**
         * When playback completes, the controls return to the play state and the player is reset.
         */
        override fun onCompleted() {
            buttonPause.visibility = View.GONE
            buttonPlay.visibility = View.VISIBLE
            audioPlayer?.reset()
        }

        override fun onSeek(position: Int) {
            if (!userSeeking) {
                // The animated setProgress(int, boolean) exists only from API 24. Older devices
                // set the property without animation.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    seekBar.setProgress(position, true)
                else
                    seekBar.progress = position
            }
            // The elapsed time uses the same ms-to-minutes-and-seconds split as onDuration, so
            // 61500 ms shows as 1 min 1 s.
            val seconds = position / 1000
            val minutesOnly = seconds / 60
            val secondsOnly = seconds % 60
            requireActivity().runOnUiThread(
                ContentSharingTimeRunnable(
                    this@ContentSharingDetailFragment,
                    minutesOnly,
                    secondsOnly,
                    0
                )
            )
        }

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

}

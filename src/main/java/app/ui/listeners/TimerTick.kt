/*
 * Drives a chat fragment's countdown, with its state kept on the fragment's view model. Mode 0
 * only sets the view-model state to 1. Any other mode removes one second from the view model's
 * minutes and seconds. When the time runs out, it cancels the timer, stops any active recording
 * and hides the mic icon. Each tick then writes the remaining time to the timer text.
 */
package app.ui.listeners

import android.view.View
import androidx.core.content.ContextCompat
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ChatFragment

class TimerTick(val chatFragment: ChatFragment, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> chatFragment.viewModel.state.setValue(1)
            else -> {
                // Count down one second, wrapping into the previous minute
                chatFragment.viewModel.seconds--
                if (chatFragment.viewModel.seconds < 0) {
                    chatFragment.viewModel.seconds = 59
                    chatFragment.viewModel.minutes--
                }
                // Ends only when both reach zero; at 0:01, one tick gives 0:00 and stops, while
                // 1:00 only gives 0:59.
                if (chatFragment.viewModel.minutes <= 0 && chatFragment.viewModel.seconds <= 0) {
                    chatFragment.timer!!.cancel()
                    chatFragment.timerText.text = "00:00"
                    chatFragment.timerText.setTextColor(
                        ContextCompat.getColor(
                            chatFragment.requireActivity(),
                            R.color.error
                        )
                    )
                    // The recorder is stopped and released only while recording, and the flag is
                    // cleared before the callback runs.
                    if (chatFragment.viewModel.isRecording) {
                        chatFragment.recorder.stop()
                        chatFragment.recorder.release()
                        chatFragment.viewModel.isRecording = false
                        chatFragment.onRecordingStopped()
                    }
                    chatFragment.micIcon.visibility = View.INVISIBLE
                }
                val minutes = chatFragment.viewModel.minutes
                val seconds = chatFragment.viewModel.seconds
                // Pads single digits with a zero, so 5 minutes and 7 seconds shows as "05 : 07".
                chatFragment.timerText.text =
                    "" + (if (chatFragment.viewModel.minutes > 9) minutes else "0$minutes") + " : " + (if (chatFragment.viewModel.seconds > 9) seconds else "0$seconds")
            }
        }
    }

}

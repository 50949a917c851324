/*
 * Runnable writing zero-padded minutes and seconds, e.g. 3 and 7 as 03:07, to the initial label
 * for selector 0, else the duration label.
 */
package app.chat

class TimeTextUpdater(val holder : ChatAdapter.MessageViewHolder, val minutes : Int, val seconds : Int, val selector : Int) : Runnable {

    override fun run() {
        when (selector) {
            0 -> {
                holder.initial.text = String.format("%02d:%02d", minutes, seconds)
            }
            else ->
                holder.duration.text = String.format("%02d:%02d", minutes, seconds)
        }
    }

}

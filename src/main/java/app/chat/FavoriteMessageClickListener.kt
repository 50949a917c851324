/*
 * Handles taps on chat message views by a kind code. Kind 0 opens the message's video URL as MP4
 * in an external viewer. Kind 1 records the message as playing, then either asks for storage
 * permission or starts its file download. Every other kind opens the message's exercise.
 */
package app.chat

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import chat.ChatMessage

class FavoriteMessageClickListener : View.OnClickListener {
    private val kind: Int
    private val message: ChatMessage
    private val owner: ChatThreadAdapter

    /**
     * This two-argument form always uses kind 0, the video action.
     */
    constructor(message: ChatMessage, owner: ChatThreadAdapter) {
        this.kind = 0
        this.message = message
        this.owner = owner
    }

    constructor(owner: ChatThreadAdapter, message: ChatMessage, kind: Int) {
        this.owner = owner
        this.message = message
        this.kind = kind
    }

    override fun onClick(view: View?) {
        var intent: Intent
        when (kind) {
             0 -> {
                 intent = Intent(Intent.ACTION_VIEW, Uri.parse(message.videoUrl))
                 // setDataAndType adds the MIME type, so only apps that accept video/mp4 are
                 // matched.
                 intent.setDataAndType(Uri.parse(message.videoUrl), "video/mp4")
                 owner.activity!!.startActivity(intent)
             }
             // playingMessage is set in both branches, so the message is recorded before either
             // the permission retry or the download begins.
             1 -> if (ContextCompat.checkSelfPermission(owner.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                 owner.playingMessage = message
                 owner.permissionAskedListener.onRetry()
             } else {
                 owner.playingMessage = message
                 owner.downloadFileListener.onMessageClick(message.fileUrl)
             }
             // For kind 2 and above, exerciseMessage must be non-null or !! throws.
             2 -> owner.goToExerciseListener.onExerciseMessageSelected(message.exerciseMessage!!)
             else -> owner.goToExerciseListener.onExerciseMessageSelected(message.exerciseMessage!!)
         }
    }
}

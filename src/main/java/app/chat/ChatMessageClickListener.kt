/*
 * Routes a click on a chat message by type. Type 0 opens the video URL in an external viewer as
 * MP4. Type 1 downloads the message's file, or asks for storage write permission first when it is
 * missing. Any other type opens the message's exercise. The secondary constructor picks type 0.
 */
package app.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import chat.ChatMessage

class ChatMessageClickListener(val adapter: ChatAdapter, val message: ChatMessage, val type: Int) : View.OnClickListener {
    constructor(message: ChatMessage, adapter: ChatAdapter) : this(adapter,message,0)

    override fun onClick(view: View?) {
         when (type) {
             0 -> {
                 val intent = Intent(Intent.ACTION_VIEW, Uri.parse(message.videoUrl))
                 // Setting the MIME type makes the intent resolve to a video player;
                 // adapter.activity must be non-null or the !! throws.
                 intent.setDataAndType(Uri.parse(message.videoUrl), "video/mp4")
                 adapter.activity!!.startActivity(intent)
             }
             1 -> {
                 val permissionCheck = ContextCompat.checkSelfPermission(adapter.activity!!,
                     "android.permission.WRITE_EXTERNAL_STORAGE")
                 if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                     // The message is stored on the adapter in both branches, so it is still
                     // available after the permission request returns.
                     adapter.selectedMessage = message
                     adapter.onPermissionAskedListener.requestStoragePermission()
                 } else {
                     adapter.selectedMessage = message
                     adapter.onDownloadFileListener.downloadFile(message.fileUrl)
                 }
             }
             // Types 2 and above behave the same, and exerciseMessage must be non-null.
             2 -> adapter.onGoToExerciseListener.openToolContent(message.exerciseMessage!!)
             else -> adapter.onGoToExerciseListener.openToolContent(message.exerciseMessage!!)
         }
    }
}

/*
 * Routes a click on a search result by type. Type 0 passes the message to the adapter's
 * clickListener. Type 1 opens the video URL as MP4. Any other type downloads the file, or first
 * asks for storage write permission when it is missing. The secondary constructor picks type 1,
 * the video branch.
 */
package app.chat

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View

import androidx.core.content.ContextCompat

import chat.ChatMessage

class SearchMessageClickListener(val adapter: MessagesAdapter, val message: ChatMessage, val type: Int) : View.OnClickListener {
    constructor(message: ChatMessage, adapter: MessagesAdapter) : this(adapter,message,1)

    override fun onClick(view: View?) {
        when (type) {
            0 -> adapter.clickListener.onMessageClick(message)
            1 -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(message.videoUrl))
                intent.setDataAndType(Uri.parse(message.videoUrl), "video/mp4")
                adapter.activity!!.startActivity(intent)
            }
            else -> {
                val permissionCheck = ContextCompat.checkSelfPermission(adapter.activity!!,
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                // Without permission, the message is kept as pendingMessage and the permission
                // listener is called; with it, the file URL goes straight to the download
                // listener.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    adapter.pendingMessage = message
                    adapter.permissionListener.onSearchClicked()
                } else {
                    adapter.pendingMessage = message
                    adapter.downloadFileListener.onItemSelected(message.fileUrl)
                }
            }
        }
    }
}

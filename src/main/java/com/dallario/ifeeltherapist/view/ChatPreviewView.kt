package com.dallario.ifeeltherapist.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

/**
 * The file picked for sending, shown above the chat input: a thumbnail for pictures, the file
 * name, and a cancel button. Tapping the file opens it; cancelling drops it. It is hidden while no
 * file is set.
 */
class ChatPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface ChatPreviewListener {
        fun onCancel()
        fun onSendFile(message: File)
    }

    /** Path of the file waiting to be sent, or null. */
    var uri: String? = null
        private set

    private var listener: ChatPreviewListener? = null
    private val thumbnail = ImageView(context)
    private val name = TextView(context)
    private val cancel = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val size = (48 * resources.displayMetrics.density).toInt()
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(thumbnail, LayoutParams(size, size))
        name.setPadding(size / 4, 0, size / 4, 0)
        name.maxLines = 2
        addView(name, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        cancel.contentDescription = "cancel"
        addView(cancel, LayoutParams(size, size))

        val open = OnClickListener { uri?.let { listener?.onSendFile(File(it)) } }
        thumbnail.setOnClickListener(open)
        name.setOnClickListener(open)
        cancel.setOnClickListener {
            setUriAndUpdatePreview(null)
            listener?.onCancel()
        }
        visibility = View.GONE
    }

    fun setListener(listener: ChatPreviewListener) {
        this.listener = listener
    }

    /**
     * Shows the file at path, or hides the preview when path is null or blank.
     */
    fun setUriAndUpdatePreview(path: String?) {
        uri = path?.takeIf { it.isNotBlank() }
        val file = uri?.let { File(it) }
        if (file == null) {
            thumbnail.setImageDrawable(null)
            name.text = null
            visibility = View.GONE
            return
        }
        name.text = file.name
        val mime = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.name).lowercase())
        val bitmap = if (mime?.startsWith("image/") == true) BitmapFactory.decodeFile(file.path) else null
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap)
        } else {
            thumbnail.setImageResource(android.R.drawable.ic_menu_save)
        }
        visibility = View.VISIBLE
    }
}

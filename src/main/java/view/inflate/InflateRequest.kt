package view.inflate

import android.content.Context
import android.util.AttributeSet
import android.view.View

data class InflateRequest(

    /**
     * The name of the view to inflate.
     */
    val name: String,

    /**
     * The context of the view to inflate.
     */
    val context: Context,

    /**
     * The [AttributeSet] used to create the [View].
     */
    val attrs: AttributeSet?,

    /**
     * The parent view that will be the parent.
     */
    val parent: View?,

    /**
     * The fallback view creator to use.
     */
    val fallbackViewCreator: InflaterFallback

) {
    /**
     * Builds a request whose parent is null. Being internal, only this module can leave out the
     * parent.
     */
    internal constructor(
        name: String,
        context: Context,
        attrs: AttributeSet?,
        fallbackViewCreator: InflaterFallback
    ) : this(name, context, attrs, null, fallbackViewCreator)
}

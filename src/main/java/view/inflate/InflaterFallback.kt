package view.inflate

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Creates a view by name when used as a fallback view creator.
 */
interface InflaterFallback {

    /**
     * May return null; parent and attrs may also be null.
     */
    fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet?
    ): View?

}

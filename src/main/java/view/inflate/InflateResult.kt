package view.inflate

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * view is nullable, so a result may carry no view at all.
 */
data class InflateResult(

    /**
     * The [View] instance that was created.
     */
    val view: View?,

    /**
     * The name of the view / view class.
     */
    val name: String,

    /**
     * The context of the created view.
     */
    val context: Context,

    /**
     * The [AttributeSet] used to create the [View].
     */
    val attrs: AttributeSet?

)

/*
 * Mutable holder for paddings, optional left and right icons, icon size and tint settings. Each
 * value starts at zero, null or false.
 */
package app.ui

import android.graphics.drawable.Drawable

class IconStyle {
    var paddingLeft: Int = 0
    var paddingTop: Int = 0
    var paddingRight: Int = 0
    var leftIcon: Drawable? = null
    var rightIcon: Drawable? = null
    var iconSize: Int = 0
    var tinted: Boolean = false
    var tintColor: Int = 0
}

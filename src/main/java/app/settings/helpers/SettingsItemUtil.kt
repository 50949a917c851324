/*
 * Static settings-item queries whose results do not depend on the item passed in.
 */
package app.settings.helpers

import com.belrozo.videobox.fragment.settings.d_2

object SettingsItemUtil {
    @JvmStatic
    fun getItemType(item: d_2): Int { return 0 }
    @JvmStatic
    fun isItemHidden(item: d_2): Boolean { return false }
    @JvmStatic
    fun getItemCount(item: d_2): Int { return 0 }
}

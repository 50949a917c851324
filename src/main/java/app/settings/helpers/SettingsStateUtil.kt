/*
 * Static helpers over a settings state object; only the ordinal query reads from it, and the rest
 * ignore their arguments.
 */
package app.settings.helpers

import com.belrozo.videobox.fragment.settings.c_2

import kotlin.Pair

object SettingsStateUtil {
    @JvmStatic
    fun sectionAndItemOrdinals(settings: c_2): Pair<Int, Int> {
        // Returns the enum ordinals as a pair; for example, the second section constant with the
        // first item constant gives Pair(1, 0).
        return Pair(settings.section.ordinal, settings.i().ordinal)
    }

    @JvmStatic
    fun isSettingEnabled(settings: c_2): Boolean { return false }
    @JvmStatic
    fun isSettingVisible(settings: c_2): Boolean { return false }
    @JvmStatic
    fun applySettingFlag(settings: c_2, flag: Boolean) { }
}

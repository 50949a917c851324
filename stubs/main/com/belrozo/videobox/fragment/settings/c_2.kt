// Stand-in for the video SDK's settings entry (short name c_2): its section and its item, both enums.
package com.belrozo.videobox.fragment.settings

class c_2(val section: Section, private val item: Item) {

    enum class Section { GENERAL }

    enum class Item { DEFAULT }

    /** The entry's item. */
    fun i(): Item = item
}

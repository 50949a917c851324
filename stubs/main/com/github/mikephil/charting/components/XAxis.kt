// Stand-in for MPAndroidChart's XAxis (chart library not served).
package com.github.mikephil.charting.components

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position: XAxisPosition = XAxisPosition.TOP
        private set

    fun setPosition(pos: XAxisPosition) {
        position = pos
    }
}

// Stand-in for MPAndroidChart's YAxis (chart library not served).
package com.github.mikephil.charting.components

class YAxis(val dependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }
}

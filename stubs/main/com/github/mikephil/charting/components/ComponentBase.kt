// Stand-in for MPAndroidChart's chart components (chart library not served): an on/off switch
// shared by axes, legend and description.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled: Boolean = true
        private set

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }
}

class Legend : ComponentBase()

class Description : ComponentBase()

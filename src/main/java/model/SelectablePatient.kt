package model

/**
 * A patient row of the broadcast recipient picker. Only active patients can be picked one by one.
 * `checked` is the picker's other name for `selected`; `checkHidden` is set while the "all" header
 * is off.
 */
class SelectablePatient(
    val id: Int,
    val name: String?,
    val active: Boolean,
    var selected: Boolean = false
) {
    var checked: Boolean
        get() = selected
        set(value) {
            selected = value
        }

    var checkHidden: Boolean = true
}

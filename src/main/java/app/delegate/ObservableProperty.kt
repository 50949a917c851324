/*
 * Holds a delegated value and lets subclasses veto writes in beforeChange or react to accepted
 * ones in afterChange. By default every write is accepted.
 */
package app.delegate

import kotlin.reflect.KProperty

abstract class ObservableProperty<V>(private var value: V) : ReadWriteProperty<Any?, V> {

    open fun beforeChange(property: KProperty<*>, oldValue: V, newValue: V): Boolean =
        true

    open fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) = Unit

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldVal = this.value
        // When the write is vetoed nothing changes: with value 1, a rejected set to 2 leaves
        // getValue returning 1 and skips afterChange.
        if (!beforeChange(property, oldVal, value)) {
            return
        }
        this.value = value
        afterChange(property, oldVal, value)
    }
}

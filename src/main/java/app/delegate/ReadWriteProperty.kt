/*
 * Operator getValue and setValue let implementations act as Kotlin by-delegates.
 */
package app.delegate

import kotlin.reflect.KProperty

interface ReadWriteProperty<T, V> {
    operator fun getValue(thisRef: T, property: KProperty<*>): V
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}

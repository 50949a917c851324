/*
 * Wraps a Kotlin function as a LiveData Observer; equality and hash code follow the wrapped
 * function, so two wrappers of the same function compare equal.
 */
package app.ui.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver<T>(private val function: Function1<T, Unit>): Observer<T>, FunctionAdapter {
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter &&
                function == other.getFunctionDelegate()
    }

    override fun getFunctionDelegate(): Function<*> = function
    override fun hashCode(): Int = function.hashCode()
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(t: T?) = function.invoke(t as T)
}

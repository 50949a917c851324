/*
 * Wraps a lambda as an Observer whose identity is the lambda itself, so two wrappers of the same
 * function count as one observer.
 */
package app.listeners

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    /**
     * Equality and hash both depend only on the wrapped function.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}

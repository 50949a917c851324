// Stand-in for the Kotlin runtime's internal platform-implementations base that app/compat/exceptions extends.
package platform

open class ThrowableBase {
    /** The base way: the JVM's own Throwable.addSuppressed. */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}

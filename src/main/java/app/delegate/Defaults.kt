/*
 * Holds one process-wide Defaults instance, exposed to Java as a static field.
 */
package app.delegate

class Defaults {
    companion object {
        @JvmField
        val shared = Defaults()
    }
}

/*
 * Listener that is told when a connection is made and when a keyed string result arrives.
 */
package app.ui

interface ConnectionCallback {
    fun onConnected()

    fun onResult(result: Any?, key: String, value: String)
}

package result

/** Outcome of a remote call: a value, or the error that stopped it. */
sealed class Result<out E, out V> {
    data class Success<out V>(val value: V) : Result<Nothing, V>() {
        val data: V get() = value
    }

    data class Error<out E>(val error: E) : Result<E, Nothing>()
}

package encoding

import java.io.EOFException

import okio.Buffer

/**
 * Returns true if this buffer looks like UTF-8 text: the first 16 code points of its first
 * 64 bytes contain no control characters other than whitespace.
 */
fun Buffer.isProbablyUtf8(): Boolean {
    // Any EOFException raised while sampling or reading code points makes the check report false
    // rather than propagate.
    try {
        val prefix = Buffer()
        // Caps the sample at 64 bytes, so only a prefix of a large buffer is examined.
        val utf8Sample = if (size > 64L) 64L else size
        copyTo(prefix, 0, utf8Sample)
        for (i in 0 until 16) {
            if (prefix.exhausted()) {
                break
            }
            val codePoint = prefix.readUtf8CodePoint()
            // Tab, newline and carriage return are ISO controls but also whitespace, so they still
            // count as text.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (e: EOFException) {
        return false
    }
}

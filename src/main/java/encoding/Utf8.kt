package encoding

import java.io.EOFException

import m5.f_2

/**
 * Returns true if this buffer looks like UTF-8 text: the first 16 code points of its first
 * 64 bytes contain no control characters other than whitespace.
 */
fun f_2.isProbablyUtf8(): Boolean {
    // Any EOFException raised while sampling or reading code points makes the check report false
    // rather than propagate.
    try {
        val prefix = f_2()
        // Caps the sample at 64 bytes, so only a prefix of a large buffer is examined.
        val utf8Sample = if (v > 64L) 64L else v
        C(prefix, 0, utf8Sample)
        for (i in 0 until 16) {
            if (prefix.O()) {
                break
            }
            val codePoint = prefix.V()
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

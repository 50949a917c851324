// Stand-in for the obfuscated okio Buffer name that encoding/Utf8.kt is written against: it hands on to
// okio's own Buffer, under the short member names the file calls.
package m5

import okio.Buffer

class f_2(val buffer: Buffer = Buffer()) {
    /** Size in bytes. */
    val v: Long get() = buffer.size

    /** Copies byteCount bytes from offset into out. */
    fun C(out: f_2, offset: Long, byteCount: Long): f_2 = apply { buffer.copyTo(out.buffer, offset, byteCount) }

    /** True when no bytes are left. */
    fun O(): Boolean = buffer.exhausted()

    /** Reads one UTF-8 code point. */
    fun V(): Int = buffer.readUtf8CodePoint()
}

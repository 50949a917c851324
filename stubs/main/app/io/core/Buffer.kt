// Stand-in for okio's internal segment buffer types that app/io/buffer is written against: a circular list
// of byte segments with just the members BufferUtil calls.
package app.io.core

class BufferSegment(@JvmField val data: ByteArray, @JvmField var pos: Int = 0, @JvmField var limit: Int = data.size) {
    @JvmField
    var next: BufferSegment? = null
}

/** A prefix trie over byte strings, in okio's flat int-array layout. */
class ByteStringOptions(@JvmField val trie: IntArray)

class BufferedByteSource {
    var head: BufferSegment? = null
    var size = 0L
        private set

    /** Appends the bytes as one more segment of the circular list. */
    fun write(bytes: ByteArray) {
        if (bytes.isEmpty()) return
        val segment = BufferSegment(bytes.copyOf())
        val first = head
        if (first == null) {
            segment.next = segment
            head = segment
        } else {
            var last: BufferSegment = first
            while (last.next !== first) last = last.next!!
            last.next = segment
            segment.next = first
        }
        size += bytes.size
    }

    fun getByte(index: Long): Byte {
        require(index in 0 until size)
        var segment = head!!
        var offset = index
        while (offset >= segment.limit - segment.pos) {
            offset -= segment.limit - segment.pos
            segment = segment.next!!
        }
        return segment.data[(segment.pos + offset).toInt()]
    }

    fun readUtf8(byteCount: Long): String {
        val bytes = ByteArray(byteCount.toInt()) { getByte(it.toLong()) }
        skip(byteCount)
        return String(bytes, Charsets.UTF_8)
    }

    fun skip(byteCount: Long) {
        var left = minOf(byteCount, size)
        size -= left
        while (left > 0) {
            val segment = head!!
            val n = minOf(left, (segment.limit - segment.pos).toLong()).toInt()
            segment.pos += n
            left -= n
            if (segment.pos == segment.limit) {
                if (segment.next === segment) head = null else {
                    var last = segment
                    while (last.next !== segment) last = last.next!!
                    last.next = segment.next
                    head = segment.next
                }
            }
        }
    }
}

package app.io.buffer

import app.io.core.BufferSegment
import app.io.core.BufferedByteSource
import app.io.core.ByteStringOptions

internal object BufferUtil {
    private val HEX_BYTES = "0123456789abcdef".toByteArray(Charsets.UTF_8)

    /**
     * Walks options.trie over the buffer's bytes and returns the index of the matched option, or
     * -1 if none. It returns -2 only when selectTruncated is set and the data ran out before a
     * decision. An empty buffer gives -2 or -1 straight away.
     */
    fun selectPrefix(buffer: BufferedByteSource, options: ByteStringOptions, selectTruncated: Boolean): Int {
        val head = buffer.head ?: return if (selectTruncated) -2 else -1
        var bytes = head.data
        var pos = head.pos
        var limit = head.limit

        val trie = options.trie
        var segment: BufferSegment? = head
        var triePos = 0
        var prefixIndex = -1
        segmentLoop@ while (true) {
            // Each node starts with trieChar. A negative value is a scan of -trieChar literal
            // bytes; otherwise it is a select among trieChar one-byte choices.
            val trieChar = trie[triePos++]

            // Next comes the option index matched if the walk stops here, or -1 if there is none.
            val possiblePrefixIndex = trie[triePos++]
            if (possiblePrefixIndex != -1) {
                prefixIndex = possiblePrefixIndex
            }

            val nextStep: Int
            if (segment == null) {
                break@segmentLoop
            } else if (trieChar < 0) {
                // Scan: compare a run of bytes against the trie, advancing the trie and the
                // buffer while they match.
                val trieLimit = triePos + -trieChar
                while (true) {
                    val byteChar = bytes[pos++].toInt() and 0xff
                    if (byteChar != trie[triePos++]) return prefixIndex // Fail 'cause the bytes don't match.

                    var scanComplete = triePos == trieLimit
                    if (pos == limit) {
                        // Segments form a circular list, so coming back to head means every byte
                        // has been read.
                        segment = segment!!.next!!
                        pos = segment.pos
                        bytes = segment.data
                        limit = segment.limit
                        if (segment === head) {
                            if (!scanComplete) break@segmentLoop // We were exhausted before the scan completed.
                            segment = null // We were exhausted at the end of the scan. Assume no more data!
                        }
                    }

                    if (scanComplete) {
                        nextStep = trie[triePos] // This is the node of interest.
                        break
                    }
                }
            } else {
                // Select: read one byte and look it up among the trie's choices.
                val byteChar = bytes[pos++].toInt() and 0xff
                val selectLimit = triePos + trieChar
                while (true) {
                    if (triePos == selectLimit) return prefixIndex // Fail 'cause we've exhausted our options.

                    // This was a match!
                    if (byteChar == trie[triePos]) {
                        // Choices are laid out as trieChar bytes followed by trieChar next steps,
                        // so a match at triePos has its step at triePos + trieChar.
                        nextStep = trie[triePos + trieChar] // This is the node of interest.
                        if (pos == limit) {
                            segment = segment!!.next!!
                            pos = segment.pos
                            bytes = segment.data
                            limit = segment.limit
                            if (segment === head) {
                                segment = null // No more segments!
                            }
                        }
                        break
                    }
                    triePos++
                }
            }

            // A non-negative step is an option index. A negative step is the negated trie offset
            // of the next node.
            if (nextStep >= 0) {
                return nextStep // We found a complete match.
            }
            triePos = -nextStep // Continue walking the trie.
        }
        if (selectTruncated) return -2 // We were exhausted before making a decision.
        return prefixIndex // We selected the current node before exhausting our data.
    }

    fun readUtf8Line(buffer: BufferedByteSource, newline: Long): String {
        // newline is the index of the '\n'. A '\r' just before it is dropped too: for "ab\r\n"
        // with newline 3, two bytes are read and two are skipped.
        return if (newline > 0 && buffer.getByte(newline - 1) == '\r'.toByte()) {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result: String = buffer.readUtf8(newline - 1)
            buffer.skip(2)
            result
        } else {
            val result = buffer.readUtf8(newline)
            buffer.skip(1)
            result
        }
    }
}

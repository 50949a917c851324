/*
 * Presents a BufferedReader's lines as a Sequence, reading one line ahead only when asked.
 */
package io.walk

import java.io.BufferedReader

class LineSequence(private val reader: BufferedReader) : Sequence<String> {

    override fun iterator(): Iterator<String> {
       return object : Iterator<String> {
            var nextLine: String? = null
            var eof: Boolean = false

            /**
             * Reads and caches at most one line. Once readLine returns null, eof blocks further
             * reads, so repeated calls consume nothing. Every iterator shares the reader, so a new
             * iteration resumes where the last one stopped.
             */
            override fun hasNext(): Boolean {
                if (nextLine == null && !eof) {
                    nextLine = reader.readLine()
                    if (nextLine == null) eof = true
                }
                return nextLine != null
            }

            override fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val answer = nextLine
                // Clearing the cache makes the next hasNext read a fresh line.
                nextLine = null
                return answer!!
            }
        }
    }
}

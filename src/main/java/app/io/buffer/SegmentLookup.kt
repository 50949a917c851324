package app.io.buffer

import java.util.Arrays
import okio.SegmentedByteString

internal object SegmentLookup {
    /**
     * The directory holds cumulative segment ends, so a hit or insertion point names the segment
     * holding index.
     */
    fun segmentIndex(segment: SegmentedByteString, index: Int): Int {
        // Search the first segments.size directory entries for index + 1; a miss yields the insertion point.
        var i = Arrays.binarySearch(segment.directory, 0, segment.segments.size, index + 1)
        return if (i >= 0) i else i.inv()
    }
}

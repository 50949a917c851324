package app.chart

import com.github.mikephil.charting.data.Entry

/**
 * Orders chart entries by their x value, so a line is drawn left to right.
 */
class EntryXComparator : Comparator<Entry> {
    override fun compare(a: Entry, b: Entry): Int = a.x.compareTo(b.x)
}

/*
 * When Glide delivers a drawable, this builds a chart Entry at the x held in xRef and the y parsed
 * from yText, with the drawable as its icon, then re-sorts the list by x.
 */
package app.ui.listeners

import android.graphics.drawable.Drawable
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import app.chart.EntryXComparator
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.mikephil.charting.data.Entry
import java.util.Collections
import kotlin.jvm.internal.Ref

class EntryImageTarget(val entries: MutableList<Entry>, val xRef: Ref.FloatRef, val yText: String?) : CustomTarget<Drawable>() {
    override fun onResourceReady(@NonNull resource: Drawable,@Nullable transition: Transition<in Drawable>?) {
        // xRef is read when the load finishes, not at construction, so a later change to the
        // FloatRef moves the point. yText must be non-null and parse as a float.
        val imgEntry = Entry(xRef.element, yText!!.toFloat(), resource)
        entries.add(imgEntry)
        Collections.sort(entries, EntryXComparator())
    }
    override fun onLoadCleared(@Nullable placeholder: Drawable?) {
    }
}

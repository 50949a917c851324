/*
 * Steps the insights screen one week at a time. The click handler shifts a LocalDateTime kept in a
 * Ref.ObjectRef shared with the fragment and passes the new value to updateDateRange. It then asks
 * the view model to reload graphics for the fragment's week bounds.
 */
package app.ui.listeners

import android.view.View
import com.dallario.ifeeltherapist.fragments.InsightsFragment
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref

/**
 * Moves the insights week one step back (mode 0) or forward (any other mode)
 * and reloads the graphics for the new range.
 */
class WeekNavigationListener(
    private val dateTime: Ref.ObjectRef<LocalDateTime>,
    private val insightsFragment: InsightsFragment,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(mode) { 0-> {
            // LocalDateTime is immutable, so the shifted value has to be written back into the
            // shared holder, and the next click starts from it. Two back clicks therefore move a
            // Friday fourteen days earlier.
            val newDate = dateTime.element.minusWeeks(1)
            dateTime.element = newDate
            insightsFragment.updateDateRange(dateTime = newDate)
            // weekStart and weekEnd are read after updateDateRange has run and are formatted with
            // the fragment's dateFormat pattern. The view model's current selectedIndex is passed
            // through unchanged.
            insightsFragment.viewModel.loadGraphics(
                DateTimeFormatter.ofPattern(insightsFragment.dateFormat)
                    .format(insightsFragment.weekStart),
                DateTimeFormatter.ofPattern(insightsFragment.dateFormat)
                    .format(insightsFragment.weekEnd),
                insightsFragment.viewModel.selectedIndex
            )
        }
            else-> {
                val newDate = dateTime.element.plusWeeks(1)
                dateTime.element = (newDate)
                insightsFragment.updateDateRange(dateTime = newDate)
                insightsFragment.viewModel.loadGraphics(
                    DateTimeFormatter.ofPattern(insightsFragment.dateFormat)
                        .format(insightsFragment.weekStart),
                    DateTimeFormatter.ofPattern(insightsFragment.dateFormat)
                        .format(insightsFragment.weekEnd),
                    insightsFragment.viewModel.selectedIndex
                )
            }
        }
    }

}

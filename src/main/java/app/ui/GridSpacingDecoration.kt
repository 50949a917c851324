package app.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A decoration that applies horizontal and vertical spacing to a [RecyclerView] laid out
 * as a grid of three columns.
 *
 * @param spacing horizontal spacing between the grid items in pixels.
 * @param topSpacing vertical spacing of the grid items in pixels.
 * @param includeEdge if true, spacing will also be applied on the outer edges of the grid,
 * otherwise spacing will only be applied between grid items.
 */
class GridSpacingDecoration(
    private val spacing: Int,
    private val topSpacing: Int,
    private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    /**
     * The offset math below is only correct for a layout with exactly three columns.
     */
    private val spanCount = 3

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Example: spacing 30, column 1 gives left 20 and right 20 with edges, or left 10 and
        // right 10 without.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount

            // Only the first row gets top spacing; every item gets bottom spacing, so rows are
            // topSpacing apart.
            if (position < spanCount) { // top edge
                outRect.top = topSpacing
            }
            outRect.bottom = topSpacing // item bottom
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            // Without edges, spacing goes above every row except the first.
            if (position >= spanCount) {
                outRect.top = topSpacing // item top
            }
        }
    }
}

package app.chat

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.IconStyle
import com.dallario.ifeeltherapist.R

/**
 * Adapter for the cstm number pad
 */
class NumberPadAdapter(mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Fields of this type are reused here: paddingLeft is the text and tint colour, paddingTop the
     * text size in px, paddingRight the key width and height, leftIcon the key background,
     * rightIcon the delete icon.
     */
    var style: IconStyle? = null
    var numbers: IntArray =
        padKeys(intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 0))
    var numberListener: NumberSelectedListener? = null
    var backspaceListener: BackspaceListener? = null
    var selectionCount: Int = 0

    interface NumberSelectedListener {
        fun onNumberSelected(number: Int)
    }

    interface BackspaceListener {
        fun onBackspace()
        fun onBackspaceLong()
    }

    private class SelectionClickListener(
        private val adapter: NumberPadAdapter,
        private val operation: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
                // Operation 1 is a digit key; any other value means backspace.
                if (operation == 1) {
                    // number keys carry their digit in the tag
                    adapter.numberListener?.onNumberSelected(v?.tag as Int)
                } else if (adapter.backspaceListener != null) {
                    // The number key's button is not passed to this branch; only the delete key's
                    // layout uses operation 0.
                    adapter.backspaceListener!!.onBackspace()
                }
        }

    }

    private inner class SelectionLongClickListener(private val adapter: NumberPadAdapter) :
        View.OnLongClickListener {
        /**
         * Returning false leaves the long press unconsumed, so Android also runs the click on
         * release and onBackspace follows onBackspaceLong.
         */
        override fun onLongClick(v: View?): Boolean {
            if (adapter.backspaceListener != null) {
                adapter.backspaceListener!!.onBackspaceLong()
            }
            return false
        }
    }

    // Leaves an empty slot (-1) before the last key so it lands in the middle of the bottom row
    fun padKeys(numbers: IntArray): IntArray {
        // Example: ten keys give eleven slots: indices 0 to 8 copy keys 0 to 8, index 9 gets -1
        // and index 10 gets key 9.
        val padded = IntArray(numbers.size + 1)
        for (i in 0 until numbers.size) {
            if(i<9)
                padded[i] = numbers[i]
            else{
                padded[i]=-1
                padded[i+1]=numbers[i]
            }

        }
        return padded
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == NumberViewHolder.NUMBER_VIEW_TYPE) {
            val numberVh =
                holder as NumberViewHolder
            // Slot 9 is the -1 spacer. It is hidden and gets no text or tag, so it keeps its
            // layout position without showing a key.
            if (position == 9)
                numberVh.button.visibility = View.GONE
            else {
                numberVh.button.text = numbers[position].toString()
                numberVh.button.visibility = View.VISIBLE
                // SelectionClickListener reads the digit back from this tag.
                numberVh.button.tag = numbers[position]
            }
            if (this.style != null) {
                numberVh.button.setTextColor(this.style!!.paddingLeft)
                if (this.style!!.leftIcon != null)
                    numberVh.button.background = this.style!!.leftIcon
                numberVh.button.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this.style!!.paddingTop.toFloat()
                )
                val iconParams =
                    LinearLayout.LayoutParams(this.style!!.paddingRight, this.style!!.paddingRight)
                // These params replace the item's layout params with a square of paddingRight px
                // on each side.
                numberVh.button.layoutParams = iconParams
            }
        } else if (holder.itemViewType == 1) {
            val backVh =
                holder as DeleteViewHolder
            // style must be set before the delete key is bound; it is dereferenced without a null
            // check.
            if (this.style!!.tinted && this.selectionCount > 0) {
                backVh.icon.visibility = View.VISIBLE
                if (this.style!!.rightIcon != null)
                    backVh.icon.setImageDrawable(this.style!!.rightIcon)
                // SRC_ATOP tints only the icon's opaque pixels with the style colour.
                backVh.icon.setColorFilter(
                    this.style!!.paddingLeft,
                    PorterDuff.Mode.SRC_ATOP
                )
                val iconParams =
                    LinearLayout.LayoutParams(this.style!!.iconSize, this.style!!.iconSize)
                backVh.icon.layoutParams = iconParams
            } else {
                backVh.icon.visibility = View.GONE
            }
        }
    }

    inner class DeleteViewHolder : RecyclerView.ViewHolder {
        val icon: ImageView
        val layout: LinearLayout

        constructor(itemView: View) : super(itemView) {
            this.layout = itemView.findViewById(R.id.button)
            this.icon = itemView.findViewById(R.id.buttonImage)
            // Without the tinted flag the delete key gets no listeners at all. selectionCount is
            // not read here: the holder is reused when it changes, and binding shows or hides the
            // icon.
            if (!this@NumberPadAdapter.style!!.tinted) {
                return
            }
            layout.setOnClickListener(
                SelectionClickListener(
                    this@NumberPadAdapter,
                    0
                )
            )
            layout.setOnLongClickListener(SelectionLongClickListener(this@NumberPadAdapter))
            // Returning false lets the same touches still reach the click and long-click
            // listeners. This listener only handles the pressed tint.
            layout.setOnTouchListener(object : View.OnTouchListener {
                var rect: Rect? = null

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        icon.setColorFilter(this@NumberPadAdapter.style!!.tintColor)
                        // The bounds are in parent coordinates, so MOVE adds v.left and v.top to
                        // the view-relative event position before testing. MOVE relies on a DOWN
                        // having set this rect first.
                        rect = Rect(v.left, v.top, v.right, v.bottom)
                    }
                    if (event.action == MotionEvent.ACTION_UP) {
                        icon.clearColorFilter()
                    }
                    // Sliding off the key drops the pressed tint, just as lifting the finger does.
                    if (event.action == MotionEvent.ACTION_MOVE &&
                        !rect!!.contains(v.left + event.x.toInt(), v.top + event.y.toInt())
                    ) {
                        icon.clearColorFilter()
                    }
                    return false
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == NumberViewHolder.NUMBER_VIEW_TYPE) {
            val layoutId = R.layout.layout_number_item
            val itemView = inflater.inflate(layoutId, parent, false)
            return NumberViewHolder(itemView, this)
        } else {
            val layoutId = R.layout.layout_delete_item
            val itemView = inflater.inflate(layoutId, parent, false)
            return DeleteViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // Fixed at 12 for three columns of four rows: nine digits, a spacer, 0 and delete.
        return 12
    }

    // The last slot holds the delete key (view type 1)
    override fun getItemViewType(position: Int): Int {
        return if (position == 11) 1 else NumberViewHolder.NUMBER_VIEW_TYPE
    }

    class NumberViewHolder(itemView: View, adapter: NumberPadAdapter) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * Each holder's listener is attached once here. Binding only changes the tag, so clicks
         * report whichever digit is bound now.
         */
        val button: Button = itemView.findViewById(R.id.button)

        init {
                this.button.setOnClickListener(
                    SelectionClickListener(
                        adapter,
                        1
                    )
                )
        }

        companion object {
            const val NUMBER_VIEW_TYPE: Int = 0
        }
    }
}

/*
 * Shows a tip layout in a toolbar popup. Both close views dismiss it, and touches outside it are
 * set not to dismiss it, so closing it takes an explicit tap.
 */
package com.belrozo.annotate.popup

import android.content.Context
import android.view.View
import us.zoom.videomeetings.R

class AnnoNewTipPopup(context: Context) : BaseToolbarPopup(context, true) {

    init {
        contentView?.findViewById<View>(R.id.ivClose)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.btnClose)?.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutId(): Int = R.layout.zm_anno_new_tip

    override fun shouldDismissWhenTouchOutSide(): Boolean = false
}

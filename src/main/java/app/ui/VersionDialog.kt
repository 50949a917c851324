/*
 * Full-width dialog built from dialog_version that cannot be cancelled by back press or by
 * touching outside it. Its no and rate buttons share DialogActionClickListener, told apart by
 * types 0 and 1.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import com.dallario.ifeeltherapist.R

class VersionDialog(context: Context, val activity: Activity) : Dialog(context) {
    
    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_version)
        val layoutParams = WindowManager.LayoutParams()
        val window = this.window!!
        // Copying the window's current attributes first keeps everything except the width and
        // height set below.
        layoutParams.copyFrom(window.getAttributes())
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog spans the screen width and is
        // only as tall as its content.
        layoutParams.width = -1
        layoutParams.height = -2
        val window2 = this.window!!
        window2.setAttributes(layoutParams)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.no).setOnClickListener(DialogActionClickListener(this, 0))
        findViewById<Button>(R.id.rate).setOnClickListener(DialogActionClickListener(this, 1))
    }
}

/*
 * Handles clicks for the two actions of a VersionDialog. Type 0 dismisses the dialog and calls
 * finishAffinity on its activity. Any other type opens this package's store listing through a
 * market URI.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat

class DialogActionClickListener(private val owner: VersionDialog, private val actionType: Int) : View.OnClickListener {
    @Override
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                owner.dismiss()
                owner.activity.finishAffinity()
            }
            else -> {
                val uri = Uri.parse("market://details?id=" + owner.context.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // These flags keep the store screen out of this activity's history and open it as
                // a separate document task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                try {
                    ContextCompat.startActivity(owner.context, goToMarket, null)
                } catch (e: ActivityNotFoundException) {
                    ContextCompat.startActivity(owner.context, Intent(Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://play.google.com/store/apps/details?id=" + owner.context.packageName)),
                            null)
                }
            }
        }
    }
}

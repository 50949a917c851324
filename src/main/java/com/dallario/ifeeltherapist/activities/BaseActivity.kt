/*
 * Gives every screen that extends it the same shared behaviour. It shows a sync-status dialog
 * driven by local "userMatched" broadcasts, runs a spinner overlay that subclasses wire up through
 * progressLayout, and serves resources through a Lokalise-wrapped context. The receiver is
 * registered in onCreate and removed in onDestroy, so it is active for the activity's whole life.
 * onResume marks the app initialized and subscribes the stored user to the global
 * "TherapistChannel". onPause reverses this: it unsubscribes, drops the matching channel from the
 * helper's list and clears globalSubscription.
 */
package com.dallario.ifeeltherapist.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.ui.MessageDialogFragment
import ui.NetworkUtils
import app.ui.NoConnectionDialog

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.lokalise.sdk.LokaliseContextWrapper

open class BaseActivity : AppCompatActivity() {

    /**
     * Null until a subclass assigns it in onCreate; while it is null, showProgress and
     * hideProgress do nothing.
     */
    var progressLayout: RelativeLayout? = null

    /**
     * Reads the "data" string extra and hands it to showSyncStatus on the UI thread; a broadcast
     * with no extras or no "data" throws.
     */
    val userMatchedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.extras!!
                    .getString("data")!!
            this@BaseActivity.runOnUiThread { showSyncStatus(data) }
        }
    }

    /**
     * Picks the dialog text from status, and the match is case-insensitive: "error:Timeout" shows
     * "Timeout". Any other non-null status is shown as it is. A null status shows the generic sync
     * error, unless the activity is finishing. With no network, a non-cancelable no-connection
     * dialog is shown instead. Both paths skip showing once state is saved, because showing a
     * DialogFragment after that point throws.
     */
    fun showSyncStatus(status: String?) {
        val dialog: MessageDialogFragment?
        if (status != null && status.startsWith("ERROR", true)) {
            // If there is no colon, indexOf returns -1, so the whole status, prefix included,
            // becomes the message.
            val message = status!!.substring(status.indexOf(":") + 1)
            dialog = MessageDialogFragment.newInstance(getString(R.string.synchronizing), message)
        } else if (status != null) {
            dialog = MessageDialogFragment.newInstance(getString(R.string.synchronizing), status)
        } else if (!this.isFinishing) {
            dialog = MessageDialogFragment.newInstance(getString(R.string.synchronizing),
                    getString(R.string.synchronizing_error))
        } else {
            dialog = null
        }

        if (NetworkUtils.isNetworkAvailable() && dialog != null) {
            if (!supportFragmentManager.isStateSaved)
                dialog.show(supportFragmentManager, "ErrorDialog")
        }
        else if (!NetworkUtils.isNetworkAvailable()) {
            val dialog1 = NoConnectionDialog.create(this)
            dialog1!!.setCancelable(false)
            if (!isFinishing && !supportFragmentManager.isStateSaved)
                dialog1.show(supportFragmentManager, "")
        }
    }

    fun showProgress() {
        if (progressLayout != null)
            progressLayout!!.visibility = View.VISIBLE
    }

    fun hideProgress() {
        if (progressLayout != null) {
            // isShown is also false when an ancestor is hidden; in that case the visibility is
            // left unchanged.
            if (progressLayout!!.isShown) {
                progressLayout!!.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this).registerReceiver(userMatchedReceiver,
                IntentFilter("userMatched"))
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userMatchedReceiver)
    }

    override fun onPause() {
        super.onPause()

        // Paired with onResume, which sets it back to true.
        App.instance.initialized = false
        val helper = App.helper
        val consumer = helper.consumer
        // Leave the global channel while the activity is not in the foreground
        val globalSubscription = helper.globalSubscription
        if (globalSubscription != null &&
                consumer!!.subscriptions.contains(globalSubscription)) {
            // Unsubscribes only while the consumer still lists this subscription.
            helper.unsubscribe(globalSubscription)
        }

        val globalSubscription2 = helper.globalSubscription
        val channelObjectList = helper.channels
        if (globalSubscription2 != null) {
            // Removing through the iterator is how a collection can be changed during iteration
            // without a ConcurrentModificationException; every channel whose identifier matches
            // the global subscription is dropped.
            val iterator = channelObjectList.iterator()
            while (iterator.hasNext()) {
                val channel = iterator.next()
                if (globalSubscription2 != null && channel != null &&
                        channel!!.identifier == globalSubscription2!!.identifier) {
                    iterator.remove()

                }
            }
        }
        // Cleared so that nothing refers to the global subscription until onResume subscribes
        // again.
        helper.globalSubscription = null
    }

    override fun onResume() {
        super.onResume()

        App.instance.initialized = true
        val helper = App.helper

        if (App.getStoredUser() != null) {
            // The user id becomes a string by concatenation; when no user is stored, no
            // subscription is made.
            helper.subscribe("TherapistChannel", null,
                    "" + App.getStoredUser()!!.id, "global")
        }

        App.instance
    }

    override fun attachBaseContext(base: Context) {
        // Wrapping the base context sends resource lookups through Lokalise, and every subclass
        // inherits this.
        val wrapper = LokaliseContextWrapper.wrap(base)
        super.attachBaseContext(wrapper)
    }
}

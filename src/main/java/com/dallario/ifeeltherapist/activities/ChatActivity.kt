/*
 * Hosts the chat screen. onCreate sets up the toolbar and status views, copies the launching
 * intent's extras into a ChatFragment and adds it under the tag "chatFragment". Every touch passes
 * first through dispatchTouchEvent, which finds that fragment by the same tag so it can close the
 * fragment's attachments panel when the user taps outside it. updateUserStatus and setupToolbar
 * fill the views found in onCreate, so they must only be called after onCreate has run.
 */
package com.dallario.ifeeltherapist.activities

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.fragments.ChatFragment
import com.dallario.ifeeltherapist.viewmodels.ChatActivityViewModel
import java.util.Objects

class ChatActivity : BaseActivity() {

    lateinit var model: ChatActivityViewModel

    lateinit var titleText: TextView
    lateinit var userStatus: ImageView
    lateinit var userStatusText: TextView
    lateinit var layoutUserStatus: LinearLayout

    /**
     * Raw screen coordinates are compared with the panel's global visible rectangle because both
     * are in screen space. If the panel is visible and the tap falls outside it, the panel is set
     * GONE and true is returned without calling super. That tap is consumed and does not reach the
     * view under it. A tap inside the panel, or any tap while the panel is hidden, is dispatched
     * normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val fragment =
            supportFragmentManager.findFragmentByTag("chatFragment") as ChatFragment
        val outRect = Rect()
        fragment.attachmentsLayout.getGlobalVisibleRect(outRect)
        // True only when this touch has just closed the panel.
        var isAttachmentsVisible = false
        if (!(outRect.contains(ev!!.rawX.toInt(), ev.rawY.toInt()))) {
            if (fragment.attachmentsLayout.visibility == View.VISIBLE) {
                fragment.attachmentsLayout.visibility = View.GONE
                isAttachmentsVisible = true
            }
        }
        return if (!isAttachmentsVisible)
            super.dispatchTouchEvent(ev)
        else true
    }

    /**
     * All three status views are made visible on every call, and then the icon and text are
     * chosen. True gives the green circle and the connected string; false gives the red circle and
     * the disconnected string.
     */
    fun updateUserStatus(statusConnected: Boolean) {

        layoutUserStatus.visibility = View.VISIBLE
        userStatusText.visibility = View.VISIBLE
        userStatus.visibility = View.VISIBLE

        if(statusConnected){
            userStatus.setImageResource(R.drawable.green_circle)
            userStatusText.text = getString(R.string.connected)
        }else{
            userStatus.setImageResource(R.drawable.red_circle)
            userStatusText.text = getString(R.string.disconnected)
        }

    }

    /**
     * The title shows the patient's name; tapping it opens the patient's record, which takes the
     * patient as Gson JSON under "actualPatient".
     */
    fun setupToolbar(name: String, patientJson: String) {
        titleText.text = name
        titleText.setOnClickListener {
            val intent = Intent(this, PatientActivity::class.java)
            intent.putExtra("actualPatient", patientJson)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_chat)

        model = ViewModelProvider(this).get(ChatActivityViewModel::class.java)


        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar //Casting the toolbar to androids toolbar
        setSupportActionBar(toolbar) //Setting the toolbar

        val progressSpinner: ProgressBar = findViewById(R.id.progress_spinner)
        progressLayout = findViewById(R.id.layout_progress_spinner)

        userStatus = findViewById(R.id.user_status)
        userStatusText = findViewById(R.id.user_status_text)
        layoutUserStatus = findViewById(R.id.layout_user_status)

        titleText = findViewById(R.id.title_custom)

        // The action bar's own title is turned off because the name is shown in the custom
        // titleText view instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //Tap to return to last screen
        supportActionBar!!.setDisplayShowHomeEnabled(true)


        val fragment: Fragment = ChatFragment()
        // Arguments are set only when the intent has extras. In that case chat, nickname,
        // channelId and channelName must all be present as strings, since a missing key fails the
        // String cast. The url and actualPatient keys are copied only when present.
        if(intent != null && intent!!.extras != null){
            val extras = Bundle()
            extras.putString("chat", intent!!.extras!!.get("chat") as String)
            extras.putString("nickname", intent!!.extras!!.get("nickname") as String)
            extras.putString("channelId", intent!!.extras!!.get("channelId") as String)
            extras.putString("channelName", intent!!.extras!!.get("channelName") as String)
            if(intent!!.extras!!.get("url") != null) extras.putString("url", intent!!.extras!!.get("url") as String)
            if(intent!!.extras!!.get("actualPatient") != null) extras.putString("actualPatient", intent!!.extras!!.get("actualPatient") as String)
            fragment.arguments = extras
        }



        val fragmentManager = supportFragmentManager
        val fTrans = fragmentManager.beginTransaction()
        // On recreation the FragmentManager restores the earlier fragment with its tag and
        // arguments, so a new one is added only on first creation; the commit then runs on an
        // empty transaction.
        if (savedInstanceState == null) fTrans.add(R.id.container, fragment, "chatFragment")
        fTrans.commitAllowingStateLoss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater
            .inflate(R.menu.main, menu)

        val pinLockItem = menu.findItem(R.id.pinlock)
        Objects.requireNonNull(model)
        // The pin lock entry is never shown in the chat
        pinLockItem.isVisible = false
        // The record entry of the inflated main menu is hidden as well.
        menu.findItem(R.id.record).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow runs the back handling. This branch does not return, so the id then goes on
        // to the check below and to super.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        if (id == R.id.pinlock) {
            val intent = Intent(this, PinLockActivity::class.java)
            intent.putExtra("action", "check")
            startActivity(intent)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        App.getInstance()
    }

    companion object{
        const val NONE = 0
    }
}

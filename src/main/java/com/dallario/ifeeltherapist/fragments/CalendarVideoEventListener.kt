/*
 * Opens the edit screen for a tapped calendar video event, handing the event over as Gson JSON
 * under "videoEvent" in the new fragment's arguments.
 */
package com.dallario.ifeeltherapist.fragments

import android.os.Bundle
import app.chat.CalendarEventAdapter
import com.google.gson.Gson
import com.dallario.ifeeltherapist.R
import com.dallario.ifeeltherapist.domain.VideoEventBO

class CalendarVideoEventListener constructor(private val calendarFragment: CalendarFragment) : CalendarEventAdapter.EventClickListener {

    override fun onEventClick(bo: VideoEventBO) {

        val fragment = CalendarVideoEventEditFragment()
        val bundle = Bundle()
        val gson = Gson()
        val json = gson.toJson(bo)
        bundle.putString("videoEvent", json)
        fragment.arguments = bundle

        val manager = calendarFragment.requireActivity().supportFragmentManager

        // The last two animations play when back pops this entry, and commitAllowingStateLoss
        // still commits after the activity has saved its state.
        manager
            .beginTransaction()
            .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
            .replace(R.id.container, fragment)
            .addToBackStack(CalendarVideoEventEditFragment::class.simpleName)
            .commitAllowingStateLoss()
    }
}

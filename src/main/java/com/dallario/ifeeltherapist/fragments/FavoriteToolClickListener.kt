/*
 * Opens ContentSharingActivity for a tapped favorite tool, passing its id as an Int and a flag
 * marking chat as where the user came from.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.Intent
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO

class FavoriteToolClickListener(val fragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.ExerciseMessageListener {

    override fun onExerciseMessageSelected(tool: ExerciseMessageVO) {

        val intent = Intent(fragment.requireActivity(), ContentSharingActivity::class.java)
        intent.putExtra("comesFromChat", true)
        intent.putExtra("id", tool.id!!.toInt())
        // Maps the tool type to a content type code (pill 3, exercise 2, podcast 1); any other
        // type leaves the contentType extra unset.
        when (tool.type) {
            "pill" -> intent.putExtra("contentType", 3)
            "exercise" -> intent.putExtra("contentType", 2)
            "podcast" -> intent.putExtra("contentType", 1)
        }
        fragment.startActivity(intent)

    }

}

/*
 * Opens a tool in the content-sharing screen, marked as coming from chat, passing the tool's
 * language, its id and a content-type code as intent extras.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.Intent
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.domain.ExerciseMessageVO

internal class ChatToolClickListener(val chatFragment: ChatFragment) : ChatFragment.ExerciseCallback {
  override fun openToolContent(exercise: ExerciseMessageVO) {
    val intent = Intent(chatFragment.activity, ContentSharingActivity::class.java)
    intent.putExtra("comesFromChat", true)
    intent.putExtra("toolLanguage", exercise.locale)
    intent.putExtra("toolId", exercise.id)
    var contentType: Int? = null
    // Maps the type to a code: pill is 3, exercise is 2 and podcast is 1. Any other type leaves
    // the code null.
    when (exercise.type) {
      "pill" -> contentType = 3
      "exercise" -> contentType = 2
      "podcast" -> contentType = 1
    }
    // An unknown type sends no contentType extra at all, rather than a default value.
    if (contentType != null) {
      intent.putExtra("contentType", contentType)
    }
    chatFragment.startActivity(intent)
  }

}

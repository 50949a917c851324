/*
 * Routes a tapped journal entry by what it holds. An entry with an attached tool opens
 * ContentSharingActivity for that tool; any other entry opens JournalDetailActivity with the whole
 * entry as JSON. The position indexes the fragment model's journals list, which must already be
 * loaded.
 */
package com.dallario.ifeeltherapist.fragments

import android.content.Intent
import app.chat.JournalAdapter
import com.google.gson.Gson
import com.dallario.ifeeltherapist.activities.ContentSharingActivity
import com.dallario.ifeeltherapist.activities.JournalDetailActivity

class JournalItemClickListener(val fragment: JournalFragment): JournalAdapter.ItemClickListener {

    override fun onItemClick(position: Int) {

        val journals = fragment.model.journals.value!!

        if(journals[position].tool != null) {
            val clickedExercise = journals[position].tool!!

            val intent = Intent(fragment.activity, ContentSharingActivity::class.java)
                intent.putExtra("comesFromChat", true)
                intent.putExtra("id", clickedExercise.id!!.toInt())
                intent.putExtra("locale", clickedExercise.locale!!)
                // Uses the same type-to-code mapping as the favorites list (exercise 2, podcast 1,
                // pill 3); other types send no contentType.
                when(clickedExercise.type) {

                    "exercise" -> intent.putExtra("contentType", 2)
                    "podcast" -> intent.putExtra("contentType", 1)
                    "pill" -> intent.putExtra("contentType", 3)

                }
                fragment.startActivity(intent)
        }
        else {
            val intent = Intent(fragment.activity, JournalDetailActivity::class.java)

                val gson = Gson()
                // The entry is serialized with Gson under the key "journey", sent alongside its id
                // and the model's currentIndex as the actual patient.
                intent.putExtra("journey", gson.toJson(journals[position]))
                intent.putExtra("id", journals[position].id.toInt())
                intent.putExtra("actualPatient", fragment.model.currentIndex)
                fragment.startActivity(intent)

        }

    }

}

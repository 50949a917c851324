/*
 * Response holding a nullable list of notes and an optional error string.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

import com.google.gson.annotations.SerializedName

data class NotesResultDTO(
    @SerializedName("notes")
    val notes: List<NoteDTO>? = null,
    val errors: String? = null
)

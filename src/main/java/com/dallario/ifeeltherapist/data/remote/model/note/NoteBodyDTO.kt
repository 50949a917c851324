/*
 * Note body with id, title, text and patient; Gson maps patientId to patient_id.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

import com.google.gson.annotations.SerializedName

data class NoteBodyDTO(
    val id: Int? = null,
    val title: String? = null,
    val body: String? = null,
    @SerializedName("patient_id")
    val patientId: Int? = null
)

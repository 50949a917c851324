/*
 * Request body for creating a note; Gson writes patientId under the key patient_id.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

import com.google.gson.annotations.SerializedName

data class CreateNoteBodyDTO(
    val title: String? = null,
    val body: String? = null,
    @SerializedName("patient_id")
    val patientId: Int? = null
)

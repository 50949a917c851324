/*
 * Remote note; Gson fills patientId and createdAt from patient_id and created_at, leaving null
 * when absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

import com.google.gson.annotations.SerializedName

data class NoteDTO(
    var id: Int? = null,
    @SerializedName("patient_id")
    var patientId: Int? = null,
    var title: String? = null,
    var body: String? = null,
    @SerializedName("created_at")
    var createdAt: String? = null
)

/*
 * Immutable note with title, body and creation text; both ids default to zero when omitted.
 */
package com.dallario.ifeeltherapist.domain

data class NoteBO(
    val id: Int = DEFAULT_NOTE_ID,
    val patientId: Int = DEFAULT_PATIENT_ID,
    val title: String,
    val body: String,
    val createdAt: String,
) {

    companion object {
        const val DEFAULT_NOTE_ID = 0
        const val DEFAULT_PATIENT_ID = 0
    }
}

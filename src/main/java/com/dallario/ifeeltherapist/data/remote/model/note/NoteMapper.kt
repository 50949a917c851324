/*
 * Maps a NoteDTO to NoteBO; a null DTO yields null.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

import com.dallario.ifeeltherapist.domain.NoteBO

fun NoteDTO?.toModel(): NoteBO? = this?.let {
    // Missing ids become 0, and missing strings become empty.
    NoteBO(
        id = id ?: 0,
        patientId = patientId ?: 0,
        title = title.orEmpty(),
        body = body.orEmpty(),
        createdAt = createdAt.orEmpty()
    )
}

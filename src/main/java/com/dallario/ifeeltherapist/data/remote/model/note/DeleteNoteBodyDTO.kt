/*
 * Body holding just the nullable integer id of a note to delete.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

data class DeleteNoteBodyDTO(
    val id: Int? = null
)

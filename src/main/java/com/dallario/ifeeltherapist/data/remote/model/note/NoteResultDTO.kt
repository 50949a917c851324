/*
 * Wrapper whose note field holds a single note, or null if absent.
 */
package com.dallario.ifeeltherapist.data.remote.model.note

data class NoteResultDTO(val note: NoteDTO? = null)

/*
 * Declares suspending note operations keyed by an Int note id. They read one note, which may be
 * null, list a patient's notes filtered by tipo, and create, update and delete notes. Create and
 * update return Unit, delete returns a Boolean, and text may be null in both writes.
 */
package service

import result.Result
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.NoteBO

interface NoteApi {
    suspend fun getNote(note: Int): Result<CustomError, NoteBO?>
    suspend fun getNotes(patientId: Int, tipo: Int): Result<CustomError,List<NoteBO>>
    suspend fun deleteNote(note: Int): Result<CustomError,Boolean>
    suspend fun createNote(text: String?, user: String, patientId: Int): Result<CustomError,Unit>
    suspend fun updateNote(note: Int, uniqueId: Int, text: String?, user: String): Result<CustomError,Unit>
}

/*
 * Declares suspending note operations keyed by note or patient id; each returns a Result pairing
 * CustomError with the value: a note list, an optional note, a Boolean or Unit.
 */
package app.remote

import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.NoteBO
import result.Result

interface NoteRepository {
    suspend fun getNotes(id: Int, size: Int): Result<CustomError, List<NoteBO>>
    suspend fun createNote(type: String?, content: String, patientId: Int): Result<CustomError, Unit>
    suspend fun getNote(id: Int): Result<CustomError, NoteBO?>
    suspend fun deleteNote(id: Int): Result<CustomError, Boolean>
    suspend fun updateNote(patientId: Int, id : Int, content: String?, type: String): Result<CustomError, Unit>
}

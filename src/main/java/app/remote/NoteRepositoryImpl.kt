/*
 * Implements NoteRepository by handing every call to a NoteApi, with its arguments unchanged and
 * in the same order, and returning that Result as is. Errors and values therefore come from the
 * data source alone, and no caching, mapping or validation happens here.
 */
package app.remote

import com.dallario.ifeeltherapist.data.remote.datasource.NoteRemoteDataSourceImpl
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.NoteBO
import service.NoteApi
import result.Result

class NoteRepositoryImpl: NoteRepository {
    /**
     * Created once when the repository is constructed and shared by every method of that instance.
     */
    val noteRemoteDataSource: NoteApi = NoteRemoteDataSourceImpl()
    override suspend fun getNotes(id: Int, size: Int): Result<CustomError, List<NoteBO>> {

        return noteRemoteDataSource.getNotes(id, size)
    }

    override suspend fun createNote(
        type: String?,
        content: String,
        patientId: Int
    ): Result<CustomError, Unit> {

        return  noteRemoteDataSource.createNote(type, content, patientId)
    }

    override suspend fun getNote(id: Int): Result<CustomError, NoteBO?> {

        return noteRemoteDataSource.getNote(id)
    }

    override suspend fun deleteNote(id: Int): Result<CustomError, Boolean> {

        return noteRemoteDataSource.deleteNote(id)
    }

    override suspend fun updateNote(
        patientId: Int,
        id: Int,
        content: String?,
        type: String
    ): Result<CustomError, Unit> {

        // Unlike createNote, patientId comes first, type is non-null and content may be null.
        return noteRemoteDataSource.updateNote(patientId, id, content, type)
    }


}

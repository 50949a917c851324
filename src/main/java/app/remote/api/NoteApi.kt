package app.remote.api

import com.dallario.ifeeltherapist.data.remote.model.note.CreateNoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.DeleteNoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NoteResultDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NotesResultDTO
import com.dallario.ifeeltherapist.data.remote.model.success.SuccessResult

import retrofit2.Response

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NoteApi {

    /**
     * V3
     *
     * Get a note details.
     *
     * @property id        - The ID of the note to retrieve.
     *
     * @return The response containing the [NoteResultDTO] with the note details.
     */
    @GET("/api/v3/therapists/notes/{id}")
    suspend fun getNote(
        @Path("id") id: Int
    ): Response<NoteResultDTO>

    /**
     * V3
     *
     * Get a list of notes.
     *
     * @property patientId     - The ID of the patient whose notes are to be retrieved.
     * @property page          - The page number to retrieve.
     *
     * @return The response containing the [NotesResultDTO] with the list of notes.
     */
    @GET("/api/v3/therapists/notes")
    suspend fun getNotes(
        @Query("patient_id") patientId: Int,
        @Query("page") page: Int
    ): Response<NotesResultDTO>

    /**
     * V3
     *
     * Create a new note.
     *
     * @property bodyCreateNote    - The body containing the details of the note to be created.
     *
     * @return The response containing the [NoteResultDTO] with the newly created note.
     */
    @POST("/api/v3/therapists/notes")
    suspend fun createNote(
        @Body bodyCreateNote: CreateNoteBodyDTO
    ): Response<NoteResultDTO>

    /**
     * V3
     *
     * Update an existing note.
     *
     * @property id            - The ID of the note to be updated.
     * @property bodyUpdateNote - The body containing the updated details of the note.
     *
     * @return The response containing the [NoteResultDTO] with the updated note.
     */
    @PUT("/api/v3/therapists/notes/{id}")
    suspend fun updateNote(
        @Path("id") id: Int,
        @Body bodyUpdateNote: NoteBodyDTO
    ): Response<NoteResultDTO>

    /**
     * V3
     *
     * Delete a note.
     *
     * @property id         - The ID of the note to be deleted.
     * @property bodyDeleteNote - The body containing additional information for deletion.
     *
     * @return The response containing the [SuccessResult] of the deletion.
     */
    @HTTP(hasBody = true, method = "DELETE", path = "/api/v3/therapists/notes/{id}")
    suspend fun deleteNote(
        @Path("id") id: Int,
        @Body bodyDeleteNote: DeleteNoteBodyDTO
    ): Response<SuccessResult>
}

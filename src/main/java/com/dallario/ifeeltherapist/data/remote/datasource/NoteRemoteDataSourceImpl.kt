/*
 * Fetches, lists, creates, updates and deletes notes through a Retrofit service built once, when
 * the object is constructed, from the token and user name AuthLogic holds at that moment. Each
 * operation passes RemoteErrorManagement a lambda that makes the request and a mapper that turns
 * the response DTO into the domain value. The caller gets back a Result holding either a
 * CustomError or that value.
 */
package com.dallario.ifeeltherapist.data.remote.datasource

import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.data.remote.model.note.CreateNoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.DeleteNoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NoteBodyDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NoteResultDTO
import com.dallario.ifeeltherapist.data.remote.model.note.NotesResultDTO
import com.dallario.ifeeltherapist.data.remote.model.note.toModel
import com.dallario.ifeeltherapist.domain.CustomError
import com.dallario.ifeeltherapist.domain.NoteBO
import com.dallario.ifeeltherapist.extensions.RemoteErrorManagement
import com.dallario.ifeeltherapist.logic.user.AuthLogic
import app.util.CommonUtils
import result.Result
import network.RetrofitClients
import app.remote.api.NoteApi as NotesService
import service.NoteApi

class NoteRemoteDataSourceImpl : NoteApi {

    /**
     * The credentials are read only here, so a token change after construction is not seen by this
     * instance.
     */
    val notesService: NotesService = RetrofitClients
        .getClient(true, AuthLogic.Holder.instance.getToken(App.instance), AuthLogic.Holder.instance.getUserName(App.instance), null).create(
        NotesService::class.java
    )

    /**
     * Gives null rather than an error when the response carries no note.
     */
    override suspend fun getNote(noteId: Int): Result<CustomError, NoteBO?> =
        RemoteErrorManagement.safeCall(
            {
                notesService.getNote(noteId)
            },
            { responseDTO: NoteResultDTO ->
                responseDTO.note?.toModel()
            }
        )

    /**
     * Notes whose conversion yields null are dropped, and a missing list becomes empty; the third
     * lambda hands the response's errors to executeSafeCall.
     */
    override suspend fun getNotes(patientId: Int, page: Int): Result<CustomError, List<NoteBO>> =
        RemoteErrorManagement.executeSafeCall(
            { notesService.getNotes(patientId, page) },
            { responseDTO: NotesResultDTO ->
                responseDTO.notes?.mapNotNull { it.toModel() } ?: emptyList()
            },
            { it.errors }
        )

    override suspend fun deleteNote(noteId: Int): Result<CustomError, Boolean> =
        RemoteErrorManagement.safeCall(
            {
                val body = DeleteNoteBodyDTO(noteId)
                // The note id is sent both in the path and inside the body.
                notesService.deleteNote(noteId, body)
            },
            { responseDTO ->
                CommonUtils.isTrueString(responseDTO.success)
            }
        )

    /**
     * The mapper discards the response, so callers learn only success or failure.
     */
    override suspend fun createNote(title: String?, body: String, patientId: Int): Result<CustomError, Unit> =
        RemoteErrorManagement.safeCall(
            {
                val noteBody = CreateNoteBodyDTO(title, body, patientId)
                notesService.createNote(noteBody)
            },
            {}
        )

    override suspend fun updateNote(
        noteId: Int,
        patientId: Int,
        title: String?,
        body: String
    ): Result<CustomError, Unit> =
        RemoteErrorManagement.safeCall(
            {
                val noteBody = NoteBodyDTO(noteId, title, body, patientId)
                // As with deletion, noteId goes both in the path and in the body.
                notesService.updateNote(noteId, noteBody)
            },
            {}
        )
}

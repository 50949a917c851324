/*
 * Constructing this class creates a new NoteRepositoryImpl, exposed as a NoteRepository.
 */
package app.notes

import app.remote.NoteRepository
import app.remote.NoteRepositoryImpl

class NoteRepositoryLocator {
    val repository: NoteRepository = NoteRepositoryImpl()
}

/*
 * Every instance constructs a fresh NoteRepositoryImpl and exposes it as a NoteRepository.
 */
package app.notes

import app.remote.NoteRepository
import app.remote.NoteRepositoryImpl

class NoteRepositoryFactory {
    val repository: NoteRepository = NoteRepositoryImpl()
}

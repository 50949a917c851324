/*
 * Each holder creates its own NoteRepositoryImpl at construction and exposes it as a
 * NoteRepository.
 */
package app.notes

import app.remote.NoteRepository
import app.remote.NoteRepositoryImpl

class NoteRepositoryHolder {
    val repository: NoteRepository = NoteRepositoryImpl()
}

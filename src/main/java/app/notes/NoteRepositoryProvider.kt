/*
 * Each instance creates a separate NoteRepositoryImpl and exposes it typed as NoteRepository.
 */
package app.notes

import app.remote.NoteRepository
import app.remote.NoteRepositoryImpl

class NoteRepositoryProvider {
    val repository: NoteRepository = NoteRepositoryImpl()
}

/*
 * Each instance builds its own NoteRepositoryImpl and exposes it only through the NoteRepository
 * type.
 */
package app.notes

import app.remote.NoteRepository
import app.remote.NoteRepositoryImpl

class NoteRepositoryCache {
    val repository: NoteRepository = NoteRepositoryImpl()
}

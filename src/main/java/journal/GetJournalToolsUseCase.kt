/*
 * Holds a JournalDataSource, created as a new JournalRepository for each GetJournalToolsUseCase
 * instance.
 */
package journal

import app.remote.JournalDataSource
import app.remote.JournalRepository

class GetJournalToolsUseCase {
    val repository: JournalDataSource = JournalRepository()
}

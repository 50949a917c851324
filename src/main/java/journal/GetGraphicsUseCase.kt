/*
 * Holds a JournalDataSource, created as a new JournalRepository for each GetGraphicsUseCase
 * instance.
 */
package journal

import app.remote.JournalDataSource
import app.remote.JournalRepository

class GetGraphicsUseCase {
    val repository: JournalDataSource = JournalRepository()
}

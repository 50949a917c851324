/*
 * Holds a JournalDataSource, created as a new JournalRepository for each JournalHolder instance.
 */
package journal

import app.remote.JournalDataSource
import app.remote.JournalRepository

class JournalHolder {
    val repository: JournalDataSource = JournalRepository()
}

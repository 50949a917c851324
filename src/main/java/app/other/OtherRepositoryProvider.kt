/*
 * Each instance constructs a fresh StartupRepositoryImpl and exposes it as a StartupRepository
 * named repository.
 */
package app.other

import app.remote.StartupRepository
import app.remote.StartupRepositoryImpl

class OtherRepositoryProvider {
    val repository: StartupRepository = StartupRepositoryImpl()
}

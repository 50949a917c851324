// The setting that points the Firebase Installations SDK at a server, as app.util.ServerConfig.SERVICES_URL points the
// app: the SDK names its host as a constant and has no public setting for it, so this Robolectric shadow
// (registered in src/test/resources/robolectric.properties) builds the SDK's request URLs from INSTALLATIONS_URL instead.
package installations

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.URL

@Implements(className = "com.google.firebase.installations.remote.FirebaseInstallationServiceClient", isInAndroidSdk = false)
class InstallationsServer {
    @Implementation
    protected fun getFullyQualifiedRequestUri(resourceName: String): URL = URL(INSTALLATIONS_URL + "v1/" + resourceName)

    companion object {
        /** The Installations server's base URL; the tests and the start command set it to InstallationsStub's. */
        @JvmStatic
        var INSTALLATIONS_URL = "https://firebaseinstallations.googleapis.com/"
    }
}

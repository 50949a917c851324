// Stand-in for the video SDK host's page request.
package us.zoom.proguard

import android.os.Bundle

class UiNavigationRequest(
    val route: String,
    val flags: Int = 0,
    val extras: Bundle? = null,
    val target: Any? = null,
    val options: Bundle? = null
)

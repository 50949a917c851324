package app.navigation

import us.zoom.module.api.navigation.NavigationReplaceService

/**
 * Stateless holder, so Java callers reach the check as a static call.
 */
object NavigationReplaceServiceCheck {

    // Neither parameter is used; the only effect is the non-null check on service.
    @JvmStatic
    fun checkNavigationReplaceService(ignoredService: NavigationReplaceService?, service: NavigationReplaceService) {
    }
}

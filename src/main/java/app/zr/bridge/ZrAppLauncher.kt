/*
 * Forwards a request to open an app on the given ZR service and returns the service's Boolean
 * unchanged.
 */
package app.zr.bridge

import us.zoom.module.api.zr.IZmZRService

object ZrAppLauncher {

    @JvmStatic
    fun openZoomApp(
        zrService: IZmZRService,
        appId: String,
        zoomAppExtInfo: String,
        zrScreenType: Int,
        openParamsJson: String? = null
    ): Boolean {
        return zrService.openZoomAppOnZR(
            appId,
            zoomAppExtInfo,
            zrScreenType,
            openParamsJson
        )
    }
}

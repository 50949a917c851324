// Stand-in for the video SDK host's room-system service interface (the host program is not rebuilt).
package us.zoom.module.api.zr

interface IZmZRService {
    fun openZoomAppOnZR(appId: String, zoomAppExtInfo: String, zrScreenType: Int, openParamsJson: String?): Boolean
}

// Stand-in for the Zoom Meeting SDK's ZoomSDKInitParams (us.zoom.sdk), which is not served.
package us.zoom.sdk

class ZoomSDKInitParams {
    var jwtToken: String? = null
    var domain: String? = null
    var enableLog = false
}

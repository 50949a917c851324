/*
 * Lowercase video and image file extension lists, exposed to Java as static fields.
 */
package app.ui

object MediaTypes {
    @JvmField
    val VIDEO_EXTENSIONS: List<String> = listOf("mp4", "3gpp")
    @JvmField
    val IMAGE_EXTENSIONS: List<String> = listOf("png", "jpg", "jpeg")
}

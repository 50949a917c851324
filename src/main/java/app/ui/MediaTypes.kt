package app.ui

import v3.ListUtils

/**
 * Extensions are listed lowercase and without a leading dot.
 */
object MediaTypes {
    @JvmField
    val VIDEO_EXTENSIONS: List<String> = ListUtils.asList("mp4", "3gpp")
    @JvmField
    val IMAGE_EXTENSIONS: List<String> = ListUtils.asList("png", "jpg", "jpeg")
}

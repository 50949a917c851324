/*
 * Adds one throwable as suppressed by another, using the platform method on Android 19 or newer or
 * when the SDK level cannot be read, and the base-class path otherwise.
 */
package app.compat.exceptions

import platform.ThrowableBase

open class ThrowableSuppressor : ThrowableBase() {

    // 用单例来缓存 android.os.Build.VERSION.SDK_INT
    object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int? = try {
            // The SDK level is read reflectively once; a missing class or field, a non-Int value
            // or a value of 0 or less all become null.
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        } catch (e: Throwable) { null }?.takeIf { it > 0 }  // SDK_INT 必须 > 0
    }

    final override fun addSuppressed(cause: Throwable, exception: Throwable) {
        val sdkVersion = SdkVersionHolder.sdkVersion
        // A null level counts as new enough, so only a readable level below 19 takes the
        // base-class path.
        if (sdkVersion == null || sdkVersion >= 19) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}

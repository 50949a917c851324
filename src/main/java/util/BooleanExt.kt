/*
 * Top-level and extension shortcuts that pass nullable values to CommonUtils.
 */
package util

import app.util.CommonUtils

fun isTrue(value: Boolean?): Boolean = CommonUtils.isTrue(value)

/**
 * Renamed for the JVM because both isTrue functions would otherwise compile to the same static
 * signature.
 */
@JvmName("isTrueExt")
fun Boolean?.isTrue(): Boolean = CommonUtils.isTrue(this)

fun String?.isTrueString(): Boolean = CommonUtils.isTrueString(this)

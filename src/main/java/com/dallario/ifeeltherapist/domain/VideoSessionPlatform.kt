/*
 * Lists session platforms, each bound to a fixed integer code from 1 to 3.
 */
package com.dallario.ifeeltherapist.domain

enum class VideoSessionPlatform(val value: Int) {
    DALLARIO(1), OTHER(2), NO_SESSION(3)
}

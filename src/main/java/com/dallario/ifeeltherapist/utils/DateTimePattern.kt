/*
 * Holds three date-time format patterns, read through pattern.
 */
package com.dallario.ifeeltherapist.utils

enum class DateTimePattern(val pattern: String) {
    ISO8601_WITH_ZONE("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
    TIME_ONLY("HH:mm"),
    DATE_AND_TIME("dd/MM/yyyy HH:mm")
}

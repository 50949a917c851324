/*
 * Locale choice whose toString returns only name, so anything printing it shows that name.
 */
package com.dallario.ifeeltherapist.domain

data class MyLocaleBO(
    val name: String,
    val locale: String,
    val image: String
) {
    override fun toString(): String {
        return name
    }
}

/*
 * Startup payload pairing a minimum version string with a list of MyLocaleBO languages.
 */
package com.dallario.ifeeltherapist.domain

data class StartupResultBO(
    val androidMinVerTherapist: String,
    val languages: List<MyLocaleBO>,
)

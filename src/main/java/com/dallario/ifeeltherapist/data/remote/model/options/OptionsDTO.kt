/*
 * Holds one option as received from the remote API, every field optional.
 */
package com.dallario.ifeeltherapist.data.remote.model.options

data class OptionsDTO(
    val id: String? = null,
    val body: String? = null,
    val slug: String? = null,
    val color: String? = null
)

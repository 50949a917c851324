/*
 * Immutable option pairing body text with a slug and a color string.
 */
package com.dallario.ifeeltherapist.domain

data class OptionsBO(
    val id: String,
    val body: String,
    val slug: String,
    val color: String,
)

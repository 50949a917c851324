/*
 * Remote locale payload; every field is optional and defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.locale

data class MyLocaleDTO(
    val name: String? = null,
    val locale: String? = null,
    val image: String? = null
)

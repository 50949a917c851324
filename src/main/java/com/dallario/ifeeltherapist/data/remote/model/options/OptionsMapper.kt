/*
 * Converts a possibly null options DTO into the domain options object.
 */
package com.dallario.ifeeltherapist.data.remote.model.options

import com.dallario.ifeeltherapist.domain.OptionsBO

fun OptionsDTO?.toModel(): OptionsBO? {
    this?.let {

        // Missing fields become empty strings, so only a null DTO yields null.
        return OptionsBO(
            body = it.body ?: "",
            id = it.id ?: "",
            slug = it.slug ?: "",
            color = it.color ?: ""
        )

    } ?: return null
}

/*
 * Turns the inner startup DTO into StartupResultBO, replacing nulls with empty values.
 */
package com.dallario.ifeeltherapist.data.remote.model.startup

import com.dallario.ifeeltherapist.data.remote.model.locale.toModel
import com.dallario.ifeeltherapist.domain.StartupResultBO

fun InnerStartupResultDTO.toModel(): StartupResultBO {
    // mapNotNull drops any locale whose conversion yields null.
    return StartupResultBO(
        androidMinVerTherapist = this.androidMinVerTherapist ?: "",
        languages = this.languages?.mapNotNull { it.toModel() } ?: listOf()
    )
}

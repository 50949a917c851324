/*
 * Maps a nullable remote mood DTO to MoodBO, or returns null when the DTO is null.
 */
package com.dallario.ifeeltherapist.data.remote.model.mood

import com.dallario.ifeeltherapist.data.remote.model.options.toModel
import com.dallario.ifeeltherapist.domain.MoodBO

fun MoodDTO?.toModel(): MoodBO? = this?.let {
    // Null strings become empty.
    MoodBO(
        id = id.orEmpty(),
        body = body.orEmpty(),
        color = color.orEmpty(),
        image = image.orEmpty(),
        options = options.toModel(),
    )
}

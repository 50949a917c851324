/*
 * Converts a nullable achievement DTO into the domain achievement object.
 */
package com.dallario.ifeeltherapist.data.remote.model.achievement

import com.dallario.ifeeltherapist.domain.AchievementBO

/**
 * A null receiver yields null rather than a model, and each null field becomes an empty string.
 */
fun AchievementDTO?.toModel() =  this?.run{
    AchievementBO(
        id = this.id.orEmpty(),
        title = this.title.orEmpty(),
        image = this.image.orEmpty(),
        description = this.description.orEmpty(),
        quote = this.quote.orEmpty(),
        category = this.category.orEmpty(),
    )
}

/*
 * Container for an achievements list, where both the list and its items may be null.
 */
package com.dallario.ifeeltherapist.data.remote.model.achievement

import androidx.annotation.Keep

@Keep
data class AchievementResultDTO (
    val achievements: List<AchievementDTO?>? = null,
)

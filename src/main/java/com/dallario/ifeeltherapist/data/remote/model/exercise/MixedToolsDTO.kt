/*
 * Groups the three tool kinds; any of the lists may be null.
 */
package com.dallario.ifeeltherapist.data.remote.model.exercise

data class MixedToolsDTO(
    val pills: List<PillDTO>?,
    val podcasts: List<PodcastDTO>?,
    val exercises: List<ExerciseDTO>?
)

/*
 * Groups three separate lists, pills, podcasts and exercises, into one value so they travel
 * together.
 */
package com.dallario.ifeeltherapist.domain.exercise

import com.dallario.ifeeltherapist.domain.ExerciseBO

data class MixedToolsBO(
    val pills: List<ExerciseBO.PillsBO>,
    val podcasts: List<ExerciseBO.PodcastBO>,
    val exercises: List<ExerciseBO.ExercisesBO>)

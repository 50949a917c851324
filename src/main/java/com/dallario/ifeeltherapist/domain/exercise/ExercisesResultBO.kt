/*
 * Pairs a success flag with a list of exercise items in one result value.
 */
package com.dallario.ifeeltherapist.domain.exercise

import com.dallario.ifeeltherapist.domain.ExerciseBO

data class ExercisesResultBO(val success: Boolean, val exercises: List<ExerciseBO.ExercisesBO>)

/*
 * Immutable survey score data, where the score may be null and all dates are plain strings.
 */
package com.dallario.ifeeltherapist.domain.survey

import com.dallario.ifeeltherapist.domain.ScoreBO

data class SurveyScoreBO(
    val errors: String,
    val score: ScoreBO?,
    val scoreDates: List<String>,
    val startDate: String
)

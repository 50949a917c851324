/*
 * Pairs a success flag with the survey score data it wraps.
 */
package com.dallario.ifeeltherapist.domain.survey

data class SurveyScoreResultBO(
    val success: Boolean,
    val survey: SurveyScoreBO
)

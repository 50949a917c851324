/*
 * Pairs a list of answers with a list of survey onboarding messages.
 */
package com.dallario.ifeeltherapist.domain.answer

data class SurveyAnswersBO(
    val answers: List<AnswerBO>,
    val surveyOnboardMessages: List<OnboardMessageBO>)

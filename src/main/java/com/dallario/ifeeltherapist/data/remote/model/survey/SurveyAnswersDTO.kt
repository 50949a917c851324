/*
 * Pairs answers with onboarding messages read from the survey_onboard_message key; either list may
 * be null.
 */
package com.dallario.ifeeltherapist.data.remote.model.survey

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SurveyAnswersDTO(
    val answers: List<AnswerDTO>?,
    @SerializedName("survey_onboard_message")
    val surveyOnboardMessages: List<OnboardMessageDTO>?,
)

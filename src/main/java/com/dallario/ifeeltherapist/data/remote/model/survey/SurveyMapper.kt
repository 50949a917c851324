/*
 * Turns survey DTOs into domain objects, swapping each null string for empty text and a null
 * section for 0.
 */
package com.dallario.ifeeltherapist.data.remote.model.survey

import com.dallario.ifeeltherapist.domain.answer.AnswerBO
import com.dallario.ifeeltherapist.domain.answer.OnboardMessageBO
import com.dallario.ifeeltherapist.domain.answer.SurveyAnswersBO

/**
 * A null list becomes empty, and mapNotNull drops null elements because the element mappers return
 * null for them.
 */
fun SurveyAnswersDTO.toModel() = SurveyAnswersBO(
    answers?.mapNotNull(AnswerDTO?::toModel).orEmpty(),
    surveyOnboardMessages?.mapNotNull(OnboardMessageDTO?::toModel).orEmpty()
)

private fun OnboardMessageDTO?.toModel() = this?.run {
    OnboardMessageBO(
        layout = layout.orEmpty(),
        body = body.orEmpty(),
        sectionId = sectionId ?: 0
    )
}

fun AnswerDTO?.toModel() = this?.run {
    AnswerBO(
        id = id.orEmpty(),
        body = body.orEmpty(),
        result = result.orEmpty()
    )
}

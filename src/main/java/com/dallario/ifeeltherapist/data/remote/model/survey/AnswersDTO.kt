/*
 * Carries a response's answer list or an error string, both nullable.
 */
package com.dallario.ifeeltherapist.data.remote.model.survey

import androidx.annotation.Keep

@Keep
data class AnswersDTO(
    val answers: List<AnswerDTO>? = null,
    val error: String? = null,
)

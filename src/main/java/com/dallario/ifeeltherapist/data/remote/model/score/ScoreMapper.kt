/*
 * Maps the score DTOs to domain objects from the outside in: the survey result maps its ScoreDTO,
 * which in turn maps each ScoreCategoryDTO. Each level swaps nulls for defaults, but a null
 * ScoreDTO stays null and null categories are dropped.
 */
package com.dallario.ifeeltherapist.data.remote.model.score

import com.dallario.ifeeltherapist.domain.ScoreBO
import com.dallario.ifeeltherapist.domain.ScoreCategoryBO
import com.dallario.ifeeltherapist.domain.survey.SurveyScoreBO

/**
 * Missing strings become empty and missing dates an empty list; null entries inside scoreDates are
 * dropped.
 */
fun ScoreCategoryResultDTO.toModel(): SurveyScoreBO {
    return SurveyScoreBO(
        errors ?: "",
        score.toModel(),
        scoreDates?.filterNotNull() ?: listOf(),
        startDate ?: ""
    )
}

/**
 * A missing id becomes 0 and a missing globalScore becomes -1, so {id: null, global_score: null}
 * yields ScoreBO(0, ..., -1).
 */
private fun ScoreDTO?.toModel(): ScoreBO? {
    return this?.let {
        ScoreBO(
            it.id ?: 0,
            it.text.orEmpty(),
            it.description.orEmpty(),
            it.color.orEmpty(),
            it.categories?.mapNotNull { it.toModel() } ?: listOf(),
            it.globalScore ?: -1
        )
    }
}

/**
 * Unlike the ScoreDTO mapper, this one is public. Percentage becomes text, so 75 maps to "75" and
 * null maps to an empty string.
 */
fun ScoreCategoryDTO?.toModel(): ScoreCategoryBO? {
    return this?.let {
        ScoreCategoryBO(
            it.image ?: "",
            it.code ?: "",
            it.percentage?.toString() ?: "",
            it.title ?: "",
            it.tips ?: listOf(),
            it.text ?: "",
            it.amplifyInfo ?: "",
            it.modalTitle ?: "",
            it.scoreDescription ?: ""
        )
    }
}

/*
 * Wraps a survey score response with a success flag, error text, the score under the survey_score
 * key, score dates and a start date, all nullable; the toModel extension turns it into
 * SurveyScoreBO.
 */
package com.dallario.ifeeltherapist.data.remote.model.score

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ScoreCategoryResultDTO(
    val success: Boolean? = null,
    val errors: String? = null,
    @SerializedName("survey_score")
    val score: ScoreDTO? = null,
    @SerializedName("score_dates")
    val scoreDates: List<String?>? = null,
    @SerializedName("start_date")
    val startDate: String? = null
) {
    override fun toString(): String {
        return "ScoreCategoryResultDTO(success=$success, errors=$errors, score=$score, scoreDates=$scoreDates, startDate=$startDate)"
    }
}

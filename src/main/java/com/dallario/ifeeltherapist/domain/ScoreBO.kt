/*
 * Immutable score with an integer global score and its per-category breakdown.
 */
package com.dallario.ifeeltherapist.domain

data class ScoreBO(
    val id: Int,
    val text: String,
    val description: String,
    val color: String,
    val categories: List<ScoreCategoryBO>,
    val globalScore: Int,
)

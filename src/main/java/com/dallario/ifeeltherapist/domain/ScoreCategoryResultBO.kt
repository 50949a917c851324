/*
 * Result pairing a success flag with a category score that may be null.
 */
package com.dallario.ifeeltherapist.domain

data class ScoreCategoryResultBO(
    val success: Boolean,
    val score: ScoreCategoryBO?,
)

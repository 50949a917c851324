/*
 * Immutable per-category score detail; the percentage is kept as text beside tips and modal
 * strings.
 */
package com.dallario.ifeeltherapist.domain

data class ScoreCategoryBO(
  val image: String,
  val code: String,
  val percentage: String,
  val title: String,
  val tips: List<String>,
  val text: String,
  val amplifyInfo: String,
  val modalTitle: String,
  val scoreDescription: String
)

/*
 * Holds one answer as an id, a body text and a result string.
 */
package com.dallario.ifeeltherapist.domain.answer

data class AnswerBO(
    val id: String,
    val body: String,
    val result: String)

/*
 * Pairs a success flag with a list of journal entries.
 */
package com.dallario.ifeeltherapist.domain.journal

data class JournalResponseBO(
    val success: Boolean,
    val journeys: List<JournalBO>
)

/*
 * Immutable journal entry record in which the date and score are plain strings, the mood and tool
 * may be null, and the factors are held as a list.
 */
package com.dallario.ifeeltherapist.domain.journal

import com.dallario.ifeeltherapist.domain.ExerciseBO
import com.dallario.ifeeltherapist.domain.MoodBO
import com.dallario.ifeeltherapist.domain.factor.FactorBO

data class JournalBO(
    val title: String,
    val text: String,
    val type: String,
    val date: String,
    val id: String,
    val userId: String,
    val comment: String,
    val mood: MoodBO?,
    val factors: List<FactorBO>,
    val score: String,
    val emoji: String,
    val tool: ExerciseBO.ExercisesBO?,
)

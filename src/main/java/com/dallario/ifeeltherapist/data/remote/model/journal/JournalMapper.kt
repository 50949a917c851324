/*
 * Converts journal DTOs into domain objects: missing strings become empty strings and missing
 * lists become empty lists.
 */
package com.dallario.ifeeltherapist.data.remote.model.journal

import com.dallario.ifeeltherapist.data.remote.model.exercise.toModel
import com.dallario.ifeeltherapist.data.remote.model.factor.FactorDTO
import com.dallario.ifeeltherapist.data.remote.model.factor.toModel
import com.dallario.ifeeltherapist.data.remote.model.mood.toModel
import com.dallario.ifeeltherapist.domain.journal.JournalBO
import com.dallario.ifeeltherapist.domain.journal.JournalResponseBO

/**
 * A null or false success both become false, and a missing journeys list becomes empty.
 */
fun JournalsDTO.toModel() = JournalResponseBO(
    success = this.success == true,
    journeys = this.journeys?.mapNotNull(JournalDTO::toModel).orEmpty()
)

/**
 * The nullable receiver makes a null DTO give null. Mood, factors and tool use their own toModel
 * extensions, and factors that map to null are dropped.
 */
fun JournalDTO?.toModel(): JournalBO? = this?.let { dto ->
    JournalBO(
        title = dto.title.orEmpty(),
        text = dto.text.orEmpty(),
        type = dto.type.orEmpty(),
        date = dto.date.orEmpty(),
        id = dto.id.orEmpty(),
        userId = dto.userId.orEmpty(),
        comment = dto.comment.orEmpty(),
        mood = dto.mood.toModel(),
        factors = dto.factors?.mapNotNull(FactorDTO?::toModel).orEmpty(),
        score = dto.score.orEmpty(), emoji = dto.emoji.orEmpty(), tool = dto.tool.toModel()
    )
}

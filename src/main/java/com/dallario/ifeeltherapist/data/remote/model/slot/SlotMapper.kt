/*
 * Maps the nullable slot-verification DTO onto the non-null domain result.
 */
package com.dallario.ifeeltherapist.data.remote.model.slot

import com.dallario.ifeeltherapist.domain.slot.VerifySlotResultBO

import util.isTrue

fun VerifySlotResultDTO.toModel(): VerifySlotResultBO {
    // Absent ids become -1 and absent errors an empty string.
    return VerifySlotResultBO(
        success = this.success.isTrue(),
        available = this.available.isTrue(),
        idStart = this.idStart ?: -1,
        idEnd = this.idEnd ?: -1,
        errors = this.errors ?: ""
    )
}

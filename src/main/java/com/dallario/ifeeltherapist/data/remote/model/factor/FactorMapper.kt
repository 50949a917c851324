/*
 * Converts a FactorDTO into a FactorBO, replacing each null field with an empty string.
 */
package com.dallario.ifeeltherapist.data.remote.model.factor

import com.dallario.ifeeltherapist.domain.factor.FactorBO

/**
 * A null receiver returns null instead of an empty FactorBO.
 */
fun FactorDTO?.toModel(): FactorBO? =
    this?.run {
        FactorBO(
            id ?: "",
            body ?: "",
            category ?: "",
            icon ?: ""
        )
    }

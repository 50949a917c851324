/*
 * Turns a nullable locale DTO into a MyLocaleBO, with null staying null and missing strings
 * becoming empty.
 */
package com.dallario.ifeeltherapist.data.remote.model.locale

import com.dallario.ifeeltherapist.domain.MyLocaleBO

fun MyLocaleDTO?.toModel(): MyLocaleBO? {
    return this?.let {
        MyLocaleBO(
            name = this.name ?: "",
            locale = this.locale ?: "",
            image = this.image ?: ""
        )
    }
}

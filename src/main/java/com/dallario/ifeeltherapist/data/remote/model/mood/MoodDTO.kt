/*
 * Remote mood record; each field, including the nested options, is nullable and defaults to null.
 */
package com.dallario.ifeeltherapist.data.remote.model.mood

import com.dallario.ifeeltherapist.data.remote.model.options.OptionsDTO

data class MoodDTO(
    var id: String? = null,
    var body: String? = null,
    var color: String? = null,
    var image: String? = null,
    var options: OptionsDTO? = null
)

/*
 * Holds one survey answer as Gson reads it, mapping the answer_id key onto id.
 */
package com.dallario.ifeeltherapist.data.remote.model.survey

import com.google.gson.annotations.SerializedName

data class AnswerDTO(
    @SerializedName("answer_id")
    var id: String? = null,

    @SerializedName("body")
    var body: String? = null,

    @SerializedName("result")
    var result: String? = null
)

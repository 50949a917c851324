/*
 * Response wrapper for a patient list; patients stays null when the JSON omits that key.
 */
package com.dallario.ifeeltherapist.data.remote.model.video

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.dallario.ifeeltherapist.data.remote.model.patient.PatientDTO

@Keep
data class ResultGetPatients(
    @SerializedName("patients")
    val patients: List<PatientDTO>? = null
)

/*
 * Holds a success value typed as a String.
 */
package com.dallario.ifeeltherapist.data.remote.model.success

import androidx.annotation.Keep

@Keep
data class SuccessResult(val success: String)

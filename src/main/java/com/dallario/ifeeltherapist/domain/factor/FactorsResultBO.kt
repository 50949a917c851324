/*
 * Pairs a success flag with the list of factors it carries.
 */
package com.dallario.ifeeltherapist.domain.factor

data class FactorsResultBO(val success: Boolean, val factors: List<FactorBO>)

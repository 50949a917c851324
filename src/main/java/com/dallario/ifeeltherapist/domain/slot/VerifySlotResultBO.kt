/*
 * Immutable slot check result: success and availability flags, integer start and end ids, and an
 * errors string.
 */
package com.dallario.ifeeltherapist.domain.slot

data class VerifySlotResultBO (
	val success: Boolean,
	val available: Boolean,
	val idStart: Int,
	val idEnd: Int,
	val errors: String
)

/*
 * Bundles a read-only list of PatientBO with a read-only String-to-String planTypes map.
 */
package com.dallario.ifeeltherapist.domain.patient

data class PatientsPlanTypesBO(
	val patients: List<PatientBO>,
	val planTypes: Map<String, String>
)

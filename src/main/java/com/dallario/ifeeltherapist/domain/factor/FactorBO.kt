/*
 * Holds one factor as four strings: id, body text, category and icon.
 */
package com.dallario.ifeeltherapist.domain.factor

data class FactorBO(val id: String, val body: String, val category: String, val icon: String)

/*
 * Exercise message value where only id and locale have no default.
 */
package com.dallario.ifeeltherapist.domain

data class ExerciseMessageVO(
    val id: String,
    val title: String = "",
    val type: String = "",
    val image: String = "",
     val locale: String
)

/*
 * Mutable mood record holding text, colour, image and optional options.
 */
package com.dallario.ifeeltherapist.domain

data class MoodBO(
    var id: String,
    var body: String,
    var color: String,
    var image: String,
    var options: OptionsBO?
)

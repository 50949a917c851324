/*
 * Pairs a success flag with the GraphicsBO payload it reports on.
 */
package com.dallario.ifeeltherapist.domain.graphic

data class GraphicResultBO(
    val success: Boolean,
    val graphics: GraphicsBO
)

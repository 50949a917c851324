/*
 * Immutable video session record, where startTime defaults to null, platform is nullable and ids
 * are kept as strings.
 */
package com.dallario.ifeeltherapist.domain

data class VideoSessionBO(val id: String, val patientId: String, val startTime: String? = null, val platform: VideoSessionPlatform?,
                         val validated: Boolean, val patientName: String,
                         val conversationId: String)

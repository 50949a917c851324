/*
 * Sealed hierarchy of exercise content in which each variant passes id, title and type to the base
 * constructor and adds its own fields, so a when over ExerciseBO can cover all three subclasses
 * without an else branch.
 */
package com.dallario.ifeeltherapist.domain

sealed class ExerciseBO(
     val id: String,
     val title: String,
     val type: String,
 ) {
     /**
      * Every parameter has a default, so ExercisesBO() builds an entry with empty strings and lock
      * false.
      */
     class ExercisesBO(
          id: String = "",
          title: String = "",
          type: String = "",
          val image: String = "",
          val lock: Boolean = false,
          val description: String = "",
          val color: String = "",
          val locale: String = "",
          val thumbnail: String = ""
     ) : ExerciseBO(id, title, type)

     /**
      * Unlike ExercisesBO, every parameter here must be supplied.
      */
     class PillsBO(
          id: String,
          title: String,
          type: String,
          val active: Boolean,
          val description: String,
          val backgroundUrl: String,
          val thumbnailUrl: String
     ) : ExerciseBO(id, title, type)

     class PodcastBO(
          id: String,
          title: String,
          type: String,
          val audio: String,
          val duration: String,
          val backgroundUrl: String
     ) : ExerciseBO(id, title, type)
 }

/*
 * Gson type token that carries the NoteBO type for reading note JSON.
 */
package com.dallario.ifeeltherapist.fragments

import com.google.gson.reflect.TypeToken
import com.dallario.ifeeltherapist.domain.NoteBO

class NoteTypeToken : TypeToken<NoteBO>() {}

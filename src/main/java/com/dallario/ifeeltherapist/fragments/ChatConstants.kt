package com.dallario.ifeeltherapist.fragments

import android.Manifest

object ChatConstants {
    // Asked before the file picker opens
    val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
}

/*
 * Asks for external-storage write permission on the chat fragment, tagged with its request code so
 * the reply can be matched.
 */
package com.dallario.ifeeltherapist.fragments

import android.Manifest

internal class ChatStoragePermissionRequester(val chatFragment: ChatFragment) : ChatFragment.ActionCallback {
  override fun requestStoragePermission() {
    chatFragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), chatFragment.permissionRequestCode)
  }
}

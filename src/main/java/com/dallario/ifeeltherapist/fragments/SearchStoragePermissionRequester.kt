/*
 * Asks for external-storage write permission on the search fragment, tagged with its request code
 * so the reply can be matched.
 */
package com.dallario.ifeeltherapist.fragments

import android.Manifest

internal class SearchStoragePermissionRequester(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.SearchClickListener {
  override fun onSearchClicked() {
    searchFragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), searchFragment.permissionRequestCode)
  }

}

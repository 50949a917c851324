/*
 * On retry, asks again for external-storage write permission, using the favorites fragment's
 * request code to match the reply.
 */
package com.dallario.ifeeltherapist.fragments

import android.Manifest

internal class FavoriteStoragePermissionRequester(val favoriteFragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.OnRetryListener {
  override fun onRetry() {
    favoriteFragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), favoriteFragment.requestCode)
  }
}

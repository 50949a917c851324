/*
 * Downloads a favorite message's file into a new, uniquely named file in a files folder under the
 * app's external files directory, via the favorites view model.
 */
package com.dallario.ifeeltherapist.fragments

import android.webkit.MimeTypeMap
import java.io.File

internal class FavoriteFileDownloader(val favoriteFragment: FavoriteMessagesFragment) : FavoriteMessagesFragment.DownloadFileListener {
  override fun onMessageClick(url: String) {
    FavoriteMessagesFragment.FIRST_PAGE
    // The name keeps the URL's extension, e.g. "file123.jpg", with a unique part per download.
    val filename = "." + MimeTypeMap.getFileExtensionFromUrl(url)
    val path = java.lang.String.valueOf(favoriteFragment.requireContext().getExternalFilesDir(null))
    val directory = File(path, "files")
    // Creates the files folder if it is absent. When the folder already exists, mkdir returns
    // false, which is ignored.
    directory.mkdir()
    val file = File.createTempFile("file", filename, directory)
    file.createNewFile()
    favoriteFragment.viewModel.downloadFile(url, file)
  }
}

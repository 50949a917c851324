/*
 * Downloads a file from search results into a new, uniquely named file in a files folder under the
 * app's external files directory, then hands the file to the search view model.
 */
package com.dallario.ifeeltherapist.fragments

import android.webkit.MimeTypeMap
import java.io.File

internal class SearchFileDownloader(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.ItemSelectListener {
  override fun onItemSelected(fileUrl: String) {
    SearchMessagesFragment.DEFAULT_VALUE
    // The name keeps the URL's extension, e.g. "file123.pdf", with a unique part per download.
    val id = "." + MimeTypeMap.getFileExtensionFromUrl(fileUrl)
    val path = java.lang.String.valueOf(searchFragment.requireContext().getExternalFilesDir(null))
    val directory = File(path, "files")
    directory.mkdir()
    val file = File.createTempFile("file", id, directory)
    file.createNewFile()
    searchFragment.viewModel.downloadFile(fileUrl, file)
  }
}

package com.dallario.ifeeltherapist.fragments

import android.webkit.MimeTypeMap
import java.io.File

internal class SearchFileDownloader(val searchFragment: SearchMessagesFragment) : SearchMessagesFragment.ItemSelectListener {
  override fun onItemSelected(fileUrl: String) {
    SearchMessagesFragment.DEFAULT_VALUE
    // The file name comes from the URL extension only, so two PDFs both map to "files/file.pdf".
    val id = "file." + MimeTypeMap.getFileExtensionFromUrl(fileUrl)
    val path = java.lang.String.valueOf(searchFragment.requireContext().getExternalFilesDir(null))
    val directory = File(path, "files")
    directory.mkdir()
    val file = File(directory, id)
    // createNewFile returns false and leaves an existing file as is; the result is not checked.
    file.createNewFile()
    searchFragment.viewModel.downloadFile(fileUrl, file)
  }
}

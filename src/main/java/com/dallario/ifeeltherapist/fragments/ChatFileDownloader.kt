package com.dallario.ifeeltherapist.fragments

import android.webkit.MimeTypeMap
import java.io.File

internal class ChatFileDownloader(val chatFragment: ChatFragment) : ChatFragment.StringCallback {
  override fun downloadFile(fileUrl: String) {
    ChatFragment.defaultIndex
    // The name keeps the URL's extension, e.g. "file123.pdf", with a unique part per download.
    val id = "." + MimeTypeMap.getFileExtensionFromUrl(fileUrl)
    val path = java.lang.String.valueOf(chatFragment.requireContext().getExternalFilesDir(null))
    val directory = File(path, "files")
    // mkdir returns false when the folder already exists; that case is not treated as an error.
    directory.mkdir()
    val file = File.createTempFile("file", id, directory)
    file.createNewFile()
    chatFragment.viewModel.downloadFile(fileUrl, file)
  }
}

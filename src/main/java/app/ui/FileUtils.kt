/*
 * Turns a content or file Uri into a filesystem path, and also reports whether a network is
 * available. getPathFromUri branches on the document provider's authority. External storage ids
 * become paths under the storage root, while media ids and plain content Uris are looked up
 * through queryDataColumn. Download documents are tried as raw paths, then as ids under two
 * downloads content Uris. If both fail, the content is copied into the cache's documents folder
 * and the copy's absolute path is returned, or null if copying fails.
 */
package app.ui

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.dallario.ifeeltherapist.App
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * Returns the DATA value from the first row, or null when the query gives no cursor or no
     * rows. The cursor is closed in every case, and a result set without that column makes
     * getColumnIndexOrThrow throw.
     */
    fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    fun getPathFromUri(context: Context, uri: Uri, activity: Activity): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                // For an id such as "primary:Download/a.pdf", type is "primary" and the relative
                // path is "Download/a.pdf".
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    // The path is built under the external storage root. Types other than
                    // primary fall through to null.
                    return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                }
            } else if ("com.android.providers.downloads.documents" == uri.authority) {
                val fileName = DocumentsContract.getDocumentId(uri)
                // Here the id already carries a path after the four-character prefix, so
                // "raw:/storage/x.pdf" yields "/storage/x.pdf".
                if (null != fileName && fileName.startsWith("raw:")) {
                    return fileName.substring(4)
                }
                val contentUriPrefixesToTry = arrayOf(
                        "content://downloads/public_downloads",
                        "content://downloads/my_downloads")
                // The id is parsed as a number and appended to each prefix. If parsing or the
                // query throws, the loop moves on to the next prefix, and a null result does the
                // same.
                for (contentUriPrefix in contentUriPrefixesToTry) {
                    try {
                        val contentUri = ContentUris.withAppendedId(
                                Uri.parse(contentUriPrefix), java.lang.Long.valueOf(fileName!!))
                        val path = queryDataColumn(context, contentUri, null, null)
                        if (path != null) {
                            return path
                        }
                    } catch (e: Exception) {
                        // Try the next prefix
                    }

                }
                var fileName1: String? = null
                var originDocumentFile: File? = null
                // With no MIME type, the name is taken from the last segment of the Uri path, or
                // failing that from the text after the last '/'. Otherwise the provider's
                // DISPLAY_NAME is used, reduced by File.name to its final component.
                if (context.contentResolver.getType(uri) == null) {
                    val path = uri.path
                    fileName1 = if (path != null) File(path).name else uri.toString().substring(uri.toString().lastIndexOf('/') + 1)
                } else {
                    val returnCursor = context.contentResolver
                            .query(uri, null, null, null, null)
                    if (returnCursor != null) {
                        try {
                            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            returnCursor.moveToFirst()
                            fileName1 = returnCursor.getString(nameIndex)?.let { File(it).name }
                        } finally {
                            returnCursor.close()
                        }
                    }
                }
                // Copies are written under cacheDir/documents, which is created on first use.
                val destinationParentFolder = File(context.cacheDir, "documents")
                if (!destinationParentFolder.exists()) {
                    destinationParentFolder.mkdirs()
                }
                if (fileName1 != null) {
                    originDocumentFile = File(destinationParentFolder, fileName1)
                    // A name clash adds a counter before the extension: if report.pdf exists,
                    // report(1).pdf, report(2).pdf and so on are tried until one is free. A name
                    // with no dot, or whose only dot comes first such as ".cfg", gets the counter
                    // at the end instead, as in ".cfg(1)".
                    if (originDocumentFile.exists()) {
                        val dotIndex = fileName1.lastIndexOf('.')
                        val extension = if (dotIndex > 0) fileName1.substring(dotIndex) else ""
                        val namePrefix = if (dotIndex > 0) fileName1.substring(0, dotIndex) else fileName1
                        var i = 0
                        while (originDocumentFile!!.exists()) {
                            originDocumentFile = File(destinationParentFolder, namePrefix + "(" + ++i + ")" + extension)
                        }
                    }
                    // The candidate must resolve canonically to a direct child of the documents
                    // folder. A name such as ".." therefore clears the file, and the method then
                    // returns null.
                    if (originDocumentFile != null && !isDirectChild(destinationParentFolder, originDocumentFile)) {
                        originDocumentFile = null
                    }
                    try {
                        // False here means the file already exists, so nothing is copied and the
                        // method returns null.
                        if (originDocumentFile != null && !originDocumentFile.createNewFile()) originDocumentFile = null
                    } catch (e: IOException) {
                        originDocumentFile = null
                    }

                }
                if (originDocumentFile != null) {
                    val newPath = originDocumentFile.absolutePath
                    var inputStream: InputStream? = null
                    var outputStream: BufferedOutputStream? = null
                    var copyFailed = false
                    try {
                        // Copies in 1 KB chunks. An IOException while copying or closing marks the
                        // copy as failed; the partial file is then deleted and null is returned.
                        inputStream = context.contentResolver.openInputStream(uri)
                        outputStream = BufferedOutputStream(
                                FileOutputStream(newPath, false))
                        val buffer = ByteArray(1024)
                        var bytesRead = inputStream!!.read(buffer)
                        while (bytesRead != -1) {
                            outputStream!!.write(buffer, 0, bytesRead)
                            bytesRead = inputStream!!.read(buffer)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        copyFailed = true
                    } finally {
                        try {
                            if (null != inputStream) {
                                inputStream!!.close()
                            }
                            if (null != outputStream) {
                                outputStream!!.close()
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            copyFailed = true
                        }
                    }
                    if (copyFailed) {
                        File(newPath).delete()
                        return null
                    }
                    return newPath
                }
            } else if ("com.android.providers.media.documents" == uri.authority) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]

                var contentUri: Uri? = null
                // Only the image, video, audio and document types map to a collection. Any other
                // type leaves contentUri null, and the method returns null without querying.
                when (type) {
                    "image" -> contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    "video" -> contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    "audio" -> contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    "document" -> contentUri = MediaStore.Files.getContentUri("external")
                }

                // The part of the id after the colon selects the row by _id.
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return contentUri?.let { queryDataColumn(context, it, selection, selectionArgs) }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            return queryDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    /**
     * Compares canonical forms so that ".." segments and symbolic links are resolved first; an
     * IOException counts as not a child.
     */
    private fun isDirectChild(parent: File, child: File): Boolean =
            try {
                child.canonicalFile.parentFile == parent.canonicalFile
            } catch (e: IOException) {
                false
            }

    /**
     * Check if there is any network connection
     *
     * @return `true` if there is a network connection, `false` otherwise.
     */
    val isNetworkAvailable: Boolean
        get() {
            // Goes through the application context held by App.accessor; a network that is still
            // connecting also counts as available.
            val connectivityManager = App.accessor.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }
}

/*
 * Handles every LiveData emission of the favorite messages screen in one observer type, where the
 * kind given at construction picks how the untyped value is read and what it updates. Kind 0 turns
 * a page number into a load request, and kind 1 shows the loaded list or the empty state. Kinds 2
 * and 3 forward sync status and progress to the host activity, and kind 4 opens a downloaded file
 * in another app. Kinds 5 and above patch an audio duration or a bitmap into rows already shown.
 * Each kind casts the value to one type, so a mismatch throws ClassCastException.
 */
package app.ui.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.chat.ChatThreadAdapter
import chat.ChatMessage
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.FavoriteFileDownloader
import com.dallario.ifeeltherapist.fragments.FavoriteMessageActionListener
import com.dallario.ifeeltherapist.fragments.FavoriteMessageActionListener2
import com.dallario.ifeeltherapist.fragments.FavoriteMessageFileSaveListener
import com.dallario.ifeeltherapist.fragments.FavoriteMessagesFragment
import com.dallario.ifeeltherapist.fragments.FavoriteStoragePermissionRequester
import com.dallario.ifeeltherapist.fragments.FavoriteToolClickListener
import java.io.File

class FavoriteMessagesObserver(
        private val fragment: FavoriteMessagesFragment,
        private val kind: Int,
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        when (kind) {
            0 -> {
                // The page is sent as text together with the channelId argument; requireArguments
                // throws if the fragment has no arguments.
                val page = o as Int
                fragment.viewModel.loadMessages(
                        fragment.requireArguments().get("channelId") as String,
                        page.toString())
            }
            1 -> {
                val messages = o as List<ChatMessage>?
                if(messages != null) {
                    // Only an empty first page counts as having no messages: page 1 with 0 items
                    // shows the empty layout, while page 3 with 0 items still rebuilds the list.
                    val isEmpty = fragment.viewModel.page.value == 1 && messages.size == 0
                    if(!isEmpty) {
                        fragment.apply {
                            layoutNoMessages.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE

                            val infoListener =
                                    FavoriteMessageActionListener2(fragment)

                            //set data to chat
                            if (activity != null) {
                                // A new adapter is built on each non-empty emission from a mutable
                                // copy of the list, with the stored user's id as a string;
                                // storedUser!! throws if no user is stored.
                                messagesAdapter = ChatThreadAdapter(
                                    activity as BaseActivity,
                                    requireActivity(),
                                    requireActivity().layoutInflater,
                                    messages.toMutableList(),
                                    "" + App.accessor.storedUser!!.id,
                                    infoListener,
                                    FavoriteStoragePermissionRequester(fragment),
                                    FavoriteFileDownloader(fragment),
                                    FavoriteMessageFileSaveListener(fragment),
                                    FavoriteMessageActionListener(fragment),
                                    FavoriteToolClickListener(fragment)
                                )
                                recyclerView.adapter = messagesAdapter
                                // Scrolls to the last item of the list, so 20 messages scroll to
                                // position 19.
                                manager.scrollToPosition(messages.size - 1)
                            }
                        }
                    } else {
                        fragment.apply {
                            layoutNoMessages.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                        }
                    }
                }
            }
            2 -> (fragment.activity as BaseActivity).showSyncStatus(o as String)
            3 -> {
                val showProgress = o as Boolean
                if (showProgress)
                    (fragment.activity as BaseActivity).showProgress()
                else
                    (fragment.activity as BaseActivity).hideProgress()
            }
            4 -> {
                fragment.apply {
                    val file = o as File
                    val accessor = App.accessor
                    // Wraps the file in a content URI from the FileProvider whose authority is the
                    // app's package name plus ".provider", so other apps can open it without
                    // access to the file path.
                    val photoURI = FileProvider.getUriForFile(
                        accessor.appContext,
                        accessor.appContext.packageName + ".provider",
                        file
                    )
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The MIME type comes from the file extension; for an extension MimeTypeMap
                    // does not know, it is null and the intent carries no type.
                    val extension =
                        MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    intent.setDataAndType(
                        photoURI,
                        mimeType
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                    val packageManager = requireActivity().packageManager
                    val resInfoList = packageManager.queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    // Each activity that can handle the intent gets read and write permission on
                    // the URI before launch, because other packages cannot otherwise read a
                    // content URI.
                    for (info in resInfoList) {
                        val packageName = info.activityInfo.packageName
                        requireActivity().grantUriPermission(
                            packageName,
                            photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                    // When no app can handle the intent, a toast is shown instead of crashing; its
                    // text mentions PDF whatever the file type.
                    try {
                        requireActivity().startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
            5 -> {
                fragment.apply {
                    val pair = o as Pair<String, ChatMessage>
                    // An empty duration string skips the update; any other text must be an
                    // integer, or parseInt throws NumberFormatException.
                    if (pair.first != "") {
                        messagesAdapter?.apply {
                            val v = pair.first
                            val m = pair.second
                            val length = messages.size
                            // Every row equal (==) to the given message gets the duration, not
                            // just the first; removing and reinserting at the same index makes the
                            // RecyclerView rebind that row.
                            for (x in 0 until length) {
                                if (messages[x] == m) {
                                    messages[x].audioDuration =
                                        Integer.parseInt(v)
                                    notifyItemRemoved(x)
                                    notifyItemInserted(x)
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                fragment.apply {
                    val pair = o as Pair<Bitmap, ChatMessage>
                    // A bitmap of zero width is ignored; otherwise each matching row gets the
                    // bitmap and is rebound the same way as for durations.
                    if (pair.first.width > 0) {
                        messagesAdapter?.apply {
                            val v = pair.first
                            val m = pair.second
                            val length = messages.size
                            for (x in 0 until length) {
                                if (messages[x] == m) {
                                    messages[x].bitmap =
                                        v
                                    notifyItemRemoved(x)
                                    notifyItemInserted(x)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

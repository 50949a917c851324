/*
 * Applies LiveData results from the message search screen, with the action code picking both the
 * branch and the cast of the value. Code 0 shows the found messages in a new MessagesAdapter wired
 * with listeners bound to the fragment, or shows an empty-state layout instead. Code 1 returns the
 * results and the chosen message to the calling activity as JSON extras and finishes it, while
 * codes 2 and 3 show sync status and progress. Code 4 opens a downloaded file in an outside viewer
 * through FileProvider. Higher codes patch one message's audio duration or thumbnail, which needs
 * the adapter built by an earlier code-0 value.
 */
package app.ui.listeners

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import app.chat.MessagesAdapter
import com.google.gson.Gson
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.SearchFileDownloader
import com.dallario.ifeeltherapist.fragments.SearchMessageActionListener
import com.dallario.ifeeltherapist.fragments.SearchMessageClipboardListener
import com.dallario.ifeeltherapist.fragments.SearchMessageDetailListener
import com.dallario.ifeeltherapist.fragments.SearchMessageFileSaveListener
import com.dallario.ifeeltherapist.fragments.SearchMessagesFragment
import com.dallario.ifeeltherapist.fragments.SearchStoragePermissionRequester
import chat.ChatMessage
import java.io.File

class SearchMessagesObserver<T> : Observer<T> {
    private var fragment: SearchMessagesFragment
    private var action: Int = 0

    constructor(fragment: SearchMessagesFragment, action: Int) {
        this.fragment = fragment
        this.action = action
    }

    override fun onChanged(data: T) {
        when (action) {
            0 -> {
                // A null list leaves the views as they were but still hides the keyboard below.
                val messages = data as kotlin.collections.ArrayList<ChatMessage>?
                if (messages != null) {
                    if (messages.isEmpty()) {
                        fragment.layoutNoMessages.setVisibility(View.VISIBLE)
                        fragment.recyclerView.setVisibility(View.GONE)
                    } else {
                        fragment.layoutNoMessages.setVisibility(View.GONE)
                        fragment.recyclerView.setVisibility(View.VISIBLE)
                        val clipboardListener = SearchMessageClipboardListener(fragment)
                        val detailListener = SearchMessageDetailListener(fragment)
                        // The adapter is rebuilt only while the fragment is attached to an
                        // activity. The stored user must be present, or the !! on its id throws.
                        if (fragment.getActivity() != null) {
                            fragment.adapter = MessagesAdapter(
                                fragment.getActivity() as BaseActivity,
                                fragment.requireActivity(),
                                fragment.requireActivity().getLayoutInflater(),
                                messages,
                                "" + App.accessor.getStoredUser()!!.id,
                                clipboardListener,
                                detailListener,
                                SearchStoragePermissionRequester(fragment), SearchFileDownloader(fragment),
                                SearchMessageFileSaveListener(fragment), SearchMessageActionListener(fragment)
                            )
                            fragment.recyclerView.setAdapter(fragment.adapter)
                        }
                    }
                }
                // Reached for both empty and non-empty results, so the keyboard is hidden whenever
                // a search result arrives.
                val view = fragment.requireActivity().getCurrentFocus()
                if (view != null) {
                    val imm = fragment.requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.getWindowToken(), 0)
                }
            }
            1 -> {
                // Only a non-null list produces a result. selectedMessage must be set in the view
                // model beforehand, since it is read with !!.
                if (data as kotlin.collections.ArrayList<ChatMessage>? != null) {
                    val result = Intent()
                    // The list and the selected message travel as Gson JSON strings, so the
                    // receiver has to parse them back.
                    result.putExtra("messages", Gson().toJson(data))
                    result.putExtra(
                        "selectedMessage", Gson().toJson(
                            fragment.viewModel.selectedMessage!!
                        )
                    )
                    result.putExtra("nickname", fragment.viewModel.nickname)
                    result.putExtra("channelId", fragment.viewModel.channelId)
                    result.putExtra("channelName", fragment.viewModel.channelName)
                    result.putExtra("chat", fragment.viewModel.chat)
                    result.putExtra("page", fragment.viewModel.page)
                    fragment.requireActivity().setResult(Activity.RESULT_OK, result)
                    // Clearing the ViewModelStore before finish drops the activity's view models
                    // at once.
                    fragment.requireActivity().getViewModelStore().clear()
                    fragment.requireActivity().finish()
                }
            }
            2 -> {
                (fragment.getActivity() as BaseActivity).showSyncStatus(data as String)
            }
            3 -> {
                if (data as Boolean) {
                    (fragment.getActivity() as BaseActivity).showProgress()
                } else {
                    (fragment.getActivity() as BaseActivity).hideProgress()
                }
            }
            4 -> {
                val file = data as File
                // The authority is the package name plus ".provider", and it must match a
                // FileProvider registered for the app; otherwise getUriForFile throws
                // IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    App.accessor.getInstance(), "${App.accessor.getInstance().getPackageName()}.provider", file
                )
                val intent = Intent(Intent.ACTION_VIEW)
                // The extension is read from the file URI: "report.pdf" gives "pdf" and the mime
                // type "application/pdf", while an unknown extension leaves mimeType null.
                val extension: String = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())
                val mimeType: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                intent.setDataAndType(photoURI, mimeType)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // setFlags carries no grant flags, so each app that can handle the intent is given
                // read and write access to the content URI here.
                val resInfoList: List<ResolveInfo> = fragment.requireActivity().getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    fragment.requireActivity().grantUriPermission(
                        packageName,
                        photoURI,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // With no matching viewer, startActivity throws ActivityNotFoundException, which
                // is caught so that a short toast is shown instead.
                try {
                    fragment.requireActivity().startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    Toast.makeText(
                        fragment.getActivity(),
                        "No Application available to view PDF",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            5 -> {
                val pair = data as Pair<*, *>
                // first carries the duration as a decimal string and second carries the message.
                // An empty string skips the update, and a non-numeric one makes toInt throw
                // NumberFormatException.
                if (pair.first != "") {
                    if (fragment.adapter != null) {
                        for (i in 0 until fragment.adapter!!.messages!!.size) {
                            // Matching uses ChatMessage equality and the loop does not stop, so
                            // every equal message in the list is updated.
                            if (fragment.adapter!!.messages!!.get(i) == (pair.second as ChatMessage)) {
                                fragment.adapter!!.messages!!.get(i)
                                    .audioDuration = (pair.first as String).toInt()
                                // Removing and then inserting at the same index makes the list
                                // rebind row i with the new value.
                                fragment.adapter!!.notifyItemRemoved(i)
                                fragment.adapter!!.notifyItemInserted(i)
                            }
                        }
                    }
                }
            }
            else -> {
                val pair = data as Pair<*, *>
                // A bitmap of zero width is treated as no thumbnail and ignored.
                if ((pair.first as Bitmap).width > 0) {
                    if (fragment.adapter != null) {
                        for (i in 0 until fragment.adapter!!.messages!!.size) {
                            if (fragment.adapter!!.messages!!.get(i) == (pair.second as ChatMessage)) {
                                fragment.adapter!!.messages!!.get(i)
                                    .thumbnail = pair.first as Bitmap
                                fragment.adapter!!.notifyItemRemoved(i)
                                fragment.adapter!!.notifyItemInserted(i)
                            }
                        }
                    }
                }
            }
        }
    }
}

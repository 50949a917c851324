/*
 * Records a video message with the device camera app and returns its file path along with the chat
 * identifiers it was started with. onCreate stores the four extras and the target path, then
 * either launches capture or asks for permissions. onRequestPermissionsResult launches capture
 * only when nothing was denied and otherwise finishes. onActivityResult returns the extras and the
 * path under "url" when recording succeeded, and always finishes.
 */
package com.dallario.ifeeltherapist.activities

import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dallario.ifeeltherapist.App
import com.dallario.ifeeltherapist.R
import java.io.File

class VideoCaptureActivity : BaseActivity() {
    private val captureRequestCode = 100
    private val permissionRequestCode = 1
    private var chat: String? = null
    private var nickname: String? = null
    private var channelId: String? = null
    private var channelName: String? = null
    private var videoPath: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_record_video)

        // A missing extras Bundle throws here; a missing key only yields null, which is passed
        // back unchanged.
        chat = intent.extras!!.getString("chat")
        nickname = intent.extras!!.getString("nickname")
        channelId = intent.extras!!.getString("channelId")
        channelName = intent.extras!!.getString("channelName")

        // The app-specific external directory needs no storage permission, and the call throws if
        // it returns null. Every recording targets the same fixed file name.
        val file = getExternalFilesDir(null)!!
        videoPath = file.absolutePath + "/videoMessage.mp4"

        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // WRITE_EXTERNAL_STORAGE is only checked and requested below API 33 (TIRAMISU); from 33 on
        // it counts as granted, so CAMERA alone decides.
        val storageNeeded = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
        val storagePermission = if (storageNeeded) ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) else PackageManager.PERMISSION_GRANTED

        if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            val requested = if (storageNeeded) arrayOf(Manifest.permission.CAMERA, WRITE_EXTERNAL_STORAGE) else arrayOf(Manifest.permission.CAMERA)
            ActivityCompat.requestPermissions(this, requested, permissionRequestCode)
        }
    }

    private fun launchCamera() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        // If no app handles ACTION_VIDEO_CAPTURE, nothing is launched and the activity stays open
        // without a result.
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            val file = File(videoPath)
            // The authority must match a FileProvider declared as <package>.fileprovider, or
            // getUriForFile throws; the content URI lets the camera app write into the private
            // file.
            val videoURI = FileProvider.getUriForFile(App.accessor.getInstance(), App.accessor.getInstance().packageName + ".fileprovider", file)
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI)
            // Quality 0 requests low quality, the duration limit is 65 seconds and the size limit
            // is 157,000,000 bytes.
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
            takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 65)
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 157000000L)
            startActivityForResult(takeVideoIntent, captureRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val videoSize = Integer.parseInt((File(videoPath).length() / 1024).toString())
        // Only RESULT_OK sets a result; otherwise finish() leaves the caller with RESULT_CANCELED
        // and no data. "url" carries the plain file path, not the content URI.
        if (resultCode == RESULT_OK) {
            val returnIntent = Intent()
            returnIntent.putExtra("chat", chat)
            returnIntent.putExtra("nickname", nickname)
            returnIntent.putExtra("channelId", channelId)
            returnIntent.putExtra("channelName", channelName)
            returnIntent.putExtra("url", videoPath)
            setResult(RESULT_OK, returnIntent)
        }
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            permissionRequestCode -> {
                var countDenied = 0

                if (grantResults.isNotEmpty()) {
                    // Zero denials means every permission was granted. An empty result, as from a
                    // cancelled request, finishes instead.
                    countDenied = grantResults.indices.count { grantResults[it] == PackageManager.PERMISSION_DENIED }
                }
                if (countDenied == 0 && grantResults.isNotEmpty()) {
                    launchCamera()
                } else {
                    finish()
                }

            }
        }
    }
}

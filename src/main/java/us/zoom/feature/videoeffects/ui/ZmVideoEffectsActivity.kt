/*
 * Runs a full-screen camera preview where the user picks video effects. It wires a preview render
 * view, a bottom settings panel, and close and switch-camera buttons to a view model built from
 * the video effects service's container. onCreate stops early when the meeting service reports
 * effects unsupported; otherwise it seeds the view model with the camera permission, builds the
 * views and observes LiveData. Each onResume either asks for camera permission or hands the
 * user-selected camera to the preview, and onPause stops rendering. When the render status becomes
 * Running or Released, the preview's render info is pushed to the view model.
 */
package us.zoom.feature.videoeffects.ui

import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.belrozo.videobox.view.video.VideoRenderer
import us.zoom.common.render.RenderStatus
import us.zoom.common.render.views.ZmAbsRenderView
import us.zoom.feature.videoeffects.data.ZmVideoEffectsServiceImpl
import us.zoom.libtools.utils.ZmOsUtils
import us.zoom.module.api.meeting.IZmMeetingService
import us.zoom.proguard.ActivityAnimUtils
import us.zoom.proguard.DisplayUtils
import us.zoom.proguard.Logger2
import us.zoom.proguard.MeetingServiceProvider
import us.zoom.proguard.ServiceLocator
import us.zoom.proguard.ZmVideoEffectsBinding
import us.zoom.uicommon.activity.ZMActivity
import us.zoom.videomeetings.R

internal abstract class ZmVideoEffectsActivity : ZMActivity() {

  private lateinit var viewModel: ZmVideoEffectsViewModel
  private lateinit var binding: ZmVideoEffectsBinding
  /**
   * Set after the first system prompt, so later resumes without permission show the settings
   * dialog instead of prompting again; it only lasts as long as this activity instance.
   */
  private var cameraPermissionRequested: Boolean = false

  companion object {
    private const val TAG = "ZmVideoEffectsActivity"
    /**
     * Checked in onRequestPermissionsResult so that only results of this activity's own camera
     * request update the view model.
     */
    private const val REQUEST_CAMERA_FOR_VE = 1000

    private const val ROUND_RADIUS_DP = 10f
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Logger2.log(TAG, "onCreate() called")

    disableFinishActivityByGesture(true)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

    // sanity check
    if (!MeetingServiceProvider.getInstance().isVideoEffectsSupported()) {
      // Finishing here leaves binding uninitialized, which is why onDestroy checks it before
      // cleanUp.
      finish()
      return
    }

    window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
    )

    viewModel = ViewModelProvider(
            this,
            ZmVideoEffectsServiceImpl.instance().videoEffectsDiContainer.getViewModelFactory()
    )[ZmVideoEffectsViewModel::class.java]

    // Seeded before observers are registered, so the first emitted button and edit states already
    // reflect the current permission.
    viewModel.setInitialPermission(hasCameraPermission())

    setupViews()
    observeLivedatas()
  }

  override fun onDestroy() {
    // the views are never set up when onCreate finishes early
    if (::binding.isInitialized) {
      cleanUp()
    }
    super.onDestroy()
  }

  override fun onResume() {
    super.onResume()

    // enable camera preview here
    checkStartVideoPreview()
  }

  override fun onPause() {
    super.onPause()

    // stop preview rendering
    binding.previewView.stopRunning()
  }

  override fun finish() {
    super.finish()
    ActivityAnimUtils.overrideTransition(this, R.anim.zm_shrink_in, R.anim.zm_shrink_out)
  }

  override fun onRequestPermissionsResult(
          requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // Only CAMERA entries are checked; getOrNull tolerates a grant array shorter than the
    // permission array, and a denial changes nothing, so the view model keeps its earlier value.
    for (idx in permissions.indices) {
      if (Manifest.permission.CAMERA == permissions[idx]) {
        val grantResult = grantResults.getOrNull(idx)
        if (grantResult != null) {
          if (grantResult == PackageManager.PERMISSION_GRANTED && requestCode == REQUEST_CAMERA_FOR_VE) {
            viewModel.setCameraPermissionGranted(true)
          }
        }
      }
    }
  }

  private fun observeLivedatas() {

    viewModel.cameraButtonState().observe(this) { cameraButtonInfo ->
      if (cameraButtonInfo == null) {
        // Null emissions are ignored, leaving the buttons as they were.
        return@observe
      }

      binding.closeButton.isVisible = cameraButtonInfo.isCloseButtonVisible()
      binding.switchCameraButton.isVisible = cameraButtonInfo.isSwitchCameraButtonVisible()
      binding.switchCameraButton.contentDescription = getString(cameraButtonInfo.getSwitchCameraDescriptionRes())
    }

    viewModel.editState().observe(this) { editState ->
      if (editState == null) {
        return@observe
      }

      binding.bottomView.updateState(this, editState)
    }
  }

  private fun hasCameraPermission(): Boolean {
    // Before Android M, permissions are granted at install time, so the camera counts as allowed.
    if (!ZmOsUtils.isAtLeastM()) return true

    return (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
  }

  private fun cleanUp() {
    binding.previewView.release()
    binding.previewView.removeAllOnRenderStatusChangedListener()

    // Runs after the view is released so the view model no longer holds the preview's render
    // handle.
    viewModel.setRenderHandle(0)
  }

  private fun setupViews() {
    binding = ZmVideoEffectsBinding.inflate(layoutInflater)

    setContentView(binding.root)

    // Stays hidden until the cameraButtonState observer decides its visibility.
    binding.switchCameraButton.isVisible = false

    binding.closeButton.setOnClickListener { onClickClose() }
    binding.switchCameraButton.setOnClickListener { onClickSwitchCamera() }

    binding.previewView.apply {
      setRoundRadius(DisplayUtils.dpToPx(this@ZmVideoEffectsActivity, ROUND_RADIUS_DP))
      setBackgroundColor(resources.getColor(R.color.zm_v1_gray_2150))
      addOnRenderStatusChangedListener(object :
              ZmAbsRenderView.OnRenderStatusChangedListener {
        override fun onRenderStatusChanged(
                oldStatus: RenderStatus,
                newStatus: RenderStatus
        ) {
          // Other status changes are ignored; Running and Released are the points where the render
          // info the view model uses changes.
          if (newStatus == RenderStatus.Running || newStatus == RenderStatus.Released) {
            updateRunningRenderHandle()
          }
        }
      })

      // The listener is attached before init, so every status change from init onward reaches it.
      init(this@ZmVideoEffectsActivity, VideoRenderer.Type.VEPreview, true, true)
    }

    binding.bottomView.setOnSettingClickListener(object :
            ZmVideoEffectsBottomView.OnSettingClickListener {
      override fun onFeatureSettingsRequested(feature: ZmVideoEffectsFeature) {
        viewModel.selectFeature(feature)
      }

      override fun onSettingsRequested() {
        // Effects are reset first and the mirror setting is then reapplied to the current render
        // target.
        viewModel.resetEffects()

        refreshMirrorEffectForRender()
      }
    })

    binding.bottomView.setOnEditModeChangeListener(object :
            ZmVideoEffectsBottomView.OnEditModeChangeListener {
      override fun onEditModeChanged(isEditMode: Boolean) {
        viewModel.setEditMode(isEditMode)
      }
    })


    // In full screen the close and switch buttons are hidden from accessibility services so focus
    // stays on the bottom panel.
    binding.bottomView.setFullScreenListener { isFullScreen ->
      binding.closeButton.importantForAccessibility =
              if (isFullScreen) View.IMPORTANT_FOR_ACCESSIBILITY_NO else View.IMPORTANT_FOR_ACCESSIBILITY_YES
      binding.switchCameraButton.importantForAccessibility =
              if (isFullScreen) View.IMPORTANT_FOR_ACCESSIBILITY_NO else View.IMPORTANT_FOR_ACCESSIBILITY_YES
    }

  }

  private fun checkStartVideoPreview() {
    if (!hasCameraPermission()) {
      if (!cameraPermissionRequested) {
        // The answer arrives in onRequestPermissionsResult; the flag is set whether or not the
        // user grants.
        zm_requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_FOR_VE)
        cameraPermissionRequested = true
      } else {
        // show guide alert to go to setting activity to allow camera permission
        val service = ServiceLocator.getInstance().getService(IZmMeetingService::class.java)
        // If no meeting service is registered, nothing is shown and the preview stays off.
        service?.showPermissionUnableAccessDialog(supportFragmentManager, Manifest.permission.CAMERA)
      }
    } else {
      binding.previewView.setCamera(
              ZmVideoEffectsServiceImpl.instance().videoEffectsDiContainer.cameraRepository.userSelectedCamera
      )
    }
  }

  private fun onClickClose() {
    Logger2.log(TAG, "onClickClose() called")

    cleanUp()

    finish()
  }

  private fun onClickSwitchCamera() {
    Logger2.log(TAG, "onClickSwitchCamera() called")

    binding.previewView.run {
      // Rendering stops before the switch, and the camera is read from the repository only after
      // switchCamera has run.
      this.stopRunning()
    }

    viewModel.switchCamera()

    binding.previewView.setCamera(
            ZmVideoEffectsServiceImpl.instance().videoEffectsDiContainer.cameraRepository.userSelectedCamera
    )
  }

  private fun refreshMirrorEffectForRender() {
    viewModel.refreshMirrorEffect(binding.previewView.renderInfo)
  }

  private fun updateRunningRenderHandle() {
    viewModel.updateRenderInfo(binding.previewView.renderInfo)
  }

  /**
   * Public entry point that asks the view model to re-evaluate whether editing is allowed.
   */
  fun refreshCanEditUI() {
    viewModel.refreshCanEdit()
  }
}

/*
 * Shows a draggable bottom panel with tabs and swipeable pages, one page for each feature in the
 * current ZmVideoEffectsState. The panel also has switches for "apply to all" and "mirror".
 * updateState takes in each new state; it rebuilds the pager and tabs only when the feature list
 * changes, then refreshes the switches and the top bar. Selecting a page updates selectedFeature
 * and the apply-to-all switch. The top bar's Edit/Cancel button exists only for editable
 * virtual-background and avatar pages. Toggling edit mode notifies the listener and asks the
 * visible page's fragment to refresh its items.
 */
package us.zoom.feature.videoeffects.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.belrozo.videobox.view.ZmBaseBottomDraggableView
import us.zoom.feature.videoeffects.ui.avatar.Zm3DAvatarFragment
import us.zoom.feature.videoeffects.ui.studioeffect.ZmStudioEffectFragment
import us.zoom.feature.videoeffects.ui.videofilters.ZmVideoFilterFragment
import us.zoom.feature.videoeffects.ui.virtualbackground.ZmVirtualBackgroundFragment
import us.zoom.proguard.ZmVideoEffectsBottomViewBinding
import us.zoom.proguard.ZmVideoEffectsState
import us.zoom.proguard.ZmViewUtils
import us.zoom.uicommon.fragment.ZMFragment
import us.zoom.videomeetings.R

class ZmVideoEffectsBottomView : ZmBaseBottomDraggableView {

    companion object {
        private const val TAG = "ZmVideoEffectsBottomView"
    }

    interface OnEditModeChangeListener {
        fun onEditModeChanged(editMode: Boolean)
    }

    interface OnSettingClickListener {
        fun onFeatureSettingsRequested(feature: ZmVideoEffectsFeature)
        fun onSettingsRequested()
    }

    /**
     * Both lateinit fields are set in initView, which every constructor calls, so they are ready
     * before any public method runs.
     */
    private lateinit var binding: ZmVideoEffectsBottomViewBinding
    private lateinit var tabMediator: TabLayoutMediator

    /**
     * Stays null until the pager reports a selected page, so the apply-to-all click does nothing
     * before then.
     */
    private var selectedFeature: ZmVideoEffectsFeature? = null
    private var settingClickListener: OnSettingClickListener? = null

    private var inEditMode: Boolean = false
    private var editModeChangeListener: OnEditModeChangeListener? = null

    private var pagerAdapter: EffectsPagerAdapter? = null

    /**
     * Starts as an empty default state, so the first updateState with a non-empty feature list
     * counts as a feature change and builds the pager.
     */
    private var state: ZmVideoEffectsState = ZmVideoEffectsState()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    override fun getLogTag(): String {
        return TAG
    }

    private fun initView(context: Context) {
        binding = ZmVideoEffectsBottomViewBinding.inflate(LayoutInflater.from(context), this, false)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // getOrNull yields null when the position is past the current feature list, so no
                // index error is thrown.
                selectedFeature = state.features().getOrNull(position)

                updateEditButton(position)
                refreshTopbar()
            }
        })
        // Reports the feature of the visible page, so the host can change that feature's
        // apply-to-all setting.
        binding.applyToAllPanel.setOnClickListener {
            selectedFeature?.let {
                settingClickListener?.onFeatureSettingsRequested(it)
                // Reads whatever checked state the switches show right now, so the spoken text
                // follows the switches rather than the state.
                updateContentDescriptions()
            }
        }

        binding.mirrorPanel.setOnClickListener {
            settingClickListener?.onSettingsRequested()
            updateContentDescriptions()
        }

        // The third argument, autoRefresh = true, makes the mediator rebuild the tabs when the
        // adapter's data changes. The fourth, false, turns off smooth scrolling on tab clicks.
        tabMediator = TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager,
            true,
            false
        ) { tab, position ->
            tab.setText(state.features().getOrNull(position)?.resId ?: 0)
        }

        setContentView(binding.root)

        updateEditVisibility()
    }

    fun updateState(hostActivity: FragmentActivity, newState: ZmVideoEffectsState) {
        // Only a change in the feature list rebuilds the pages. A change in another field, such as
        // mirror settings, keeps the existing fragments.
        val featuresChanged = state.features() != newState.features()
        state = newState

        if (featuresChanged) {
            if (tabMediator.isAttached) {
                tabMediator.detach()
            }
            // The new adapter reads `state` lazily when pages are created and counted, so `state`
            // must be assigned before this point.
            pagerAdapter = EffectsPagerAdapter(hostActivity)
            binding.viewPager.adapter = pagerAdapter

            // The mediator is attached after each new adapter is set, since TabLayoutMediator
            // binds to the adapter present at attach time, refuses a second attach without a
            // detach, and needs an adapter set.
            tabMediator.attach()
        }

        // Refreshes the apply-to-all switch for the current page even when the page index did not
        // change, since no page callback fires in that case.
        updateEditButton(binding.viewPager.currentItem)
        binding.mirrorPanel.visibility =
            if (state.isMirrorSupported()) View.VISIBLE else View.GONE

        binding.mirrorSwitch.isEnabled = !state.isMirrorDisabled()
        binding.mirrorSwitch.isChecked = state.isMirrorEnabled()

        updateContentDescriptions()
        refreshTopbar()
    }

    fun setOnSettingClickListener(listener: OnSettingClickListener?) {
        settingClickListener = listener
    }

    fun setOnEditModeChangeListener(listener: OnEditModeChangeListener?) {
        editModeChangeListener = listener
    }

    private fun setEditMode(editMode: Boolean) {
        inEditMode = editMode
        editModeChangeListener?.onEditModeChanged(editMode)
    }

    /**
     * Finds the fragment for the visible page and does nothing if no activity or matching fragment
     * is found.
     */
    private fun refreshCurrentFragment() {
        // FragmentStateAdapter tags its fragments as "f" followed by the item position
        val tag = "f${binding.viewPager.currentItem}"
        val fragment = ZmViewUtils.getFragmentActivity(this)?.supportFragmentManager?.findFragmentByTag(tag)
        (fragment as? ZmAbsVideoEffectsFragment)?.refreshItems()
    }

    /**
     * Called through the base-class override. It flips the mode, then updates the top bar and the
     * visible page so both show the new mode.
     */
    override fun toggleEditMode() {
        setEditMode(!inEditMode)
        refreshTopbar()
        refreshCurrentFragment()
    }

    override fun exitEditMode() {
        setEditMode(false)
        refreshTopbar()
        refreshCurrentFragment()
    }

    /**
     * The lint suppression covers the getOrDefault call below.
     */
    @SuppressLint("NewApi")
    override fun getTopbarRightBtnText(): String {
        val feature = selectedFeature
        // Example: on the VIDEO_FILTERS page this returns "" and forces edit mode off. setEditMode
        // still notifies the listener even if edit mode was already off.
        if (feature == null ||
            (feature != ZmVideoEffectsFeature.VIRTUAL_BACKGROUNDS &&
                feature != ZmVideoEffectsFeature.AVATARS)
        ) {
            setEditMode(false)
            return ""
        }

        // A feature missing from the editable map counts as not editable.
        val canEdit = state.editableFeatures().getOrDefault(feature, false)
        if (!canEdit) {
            setEditMode(false)
            return ""
        }

        return if (inEditMode) {
            context.getString(R.string.zm_btn_cancel)
        } else {
            context.getString(R.string.zm_btn_edit)
        }
    }

    /**
     * Called by the base view on state changes. It re-checks isExpanded so the options panel shows
     * only in the expanded state.
     */
    override fun onStateChanged(isLandscapeMode: Boolean) {
        updateEditVisibility()
        refreshTopbar()
    }

    private fun updateEditVisibility() {
        binding.optionsPanel.visibility = if (isExpanded()) View.VISIBLE else View.GONE
    }

    private fun updateContentDescriptions() {
        // Builds a label such as "<on/off template> + Apply to all meetings text" for each panel.
        // The label is filled into the on or off template, depending on the switch.
        val applyToMeeting = context?.getString(R.string.zm_video_effects_apply_to_all_meeting_210764)
        binding.applyToAllPanel.contentDescription =
            context?.getString(
                if (binding.applyToAllSwitch.isChecked) R.string.zm_ax_switch_on_584257 else R.string.zm_ax_switch_off_584257,
                applyToMeeting
            )

        val mirrorVideo = context?.getString(R.string.zm_video_effects_mirror_my_video_210764)
        binding.mirrorPanel.contentDescription =
            context?.getString(
                if (binding.mirrorSwitch.isChecked) R.string.zm_ax_switch_on_584257 else R.string.zm_ax_switch_off_584257,
                mirrorVideo
            )
    }

    /**
     * Shows the apply-to-all panel for the four known features and loads that feature's flag. For
     * example, features [VIRTUAL_BACKGROUNDS, VIDEO_FILTERS] at position 1 show the video-filter
     * flag. Any other value, including an out-of-range position, hides the panel and clears the
     * switch.
     */
    private fun updateEditButton(position: Int) {
        when (state.features().getOrNull(position)) {
            ZmVideoEffectsFeature.VIRTUAL_BACKGROUNDS -> {
                binding.applyToAllPanel.visibility = View.VISIBLE
                binding.applyToAllSwitch.isChecked = state.isVirtualBackgroundApplyToAll()
            }

            ZmVideoEffectsFeature.VIDEO_FILTERS -> {
                binding.applyToAllPanel.visibility = View.VISIBLE
                binding.applyToAllSwitch.isChecked = state.isVideoFilterApplyToAll()
            }

            ZmVideoEffectsFeature.STUDIO_EFFECTS -> {
                binding.applyToAllPanel.visibility = View.VISIBLE
                binding.applyToAllSwitch.isChecked = state.isStudioEffectApplyToAll()
            }

            ZmVideoEffectsFeature.AVATARS -> {
                binding.applyToAllPanel.visibility = View.VISIBLE
                binding.applyToAllSwitch.isChecked = state.isAvatarApplyToAll()
            }

            else -> {
                binding.applyToAllPanel.visibility = View.GONE
                binding.applyToAllSwitch.isChecked = false
            }
        }
    }

    /**
     * Declared inner so it reads the outer view's current state. As a result, the page count and
     * fragment types always follow the latest updateState.
     */
    inner class EffectsPagerAdapter(
        hostActivity: FragmentActivity
    ) : FragmentStateAdapter(hostActivity) {

        override fun createFragment(position: Int): Fragment {
            // A null or unknown feature falls back to a plain ZMFragment, so the pager always gets
            // a fragment for each position.
            return when (state.features().getOrNull(position)) {
                ZmVideoEffectsFeature.VIRTUAL_BACKGROUNDS -> ZmVirtualBackgroundFragment()
                ZmVideoEffectsFeature.VIDEO_FILTERS -> ZmVideoFilterFragment()
                ZmVideoEffectsFeature.STUDIO_EFFECTS -> ZmStudioEffectFragment()
                ZmVideoEffectsFeature.AVATARS -> Zm3DAvatarFragment()
                else -> ZMFragment()
            }
        }

        override fun getItemCount(): Int {
            return state.features().size
        }
    }
}

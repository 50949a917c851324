/*
 * Hosts the 3D avatar list, sending item clicks to the view model's avatar use case and reacting
 * to UI events from the view model. Plain items are selected, the add button creates a customized
 * avatar unless the limit is reached, and removals delete items. Long clicks ask the view model
 * for actions. Each change that succeeds calls refreshItems. Events collected from
 * viewModel.uiState refresh the list, launch the avatar editor activity, and show or dismiss
 * Zm3DAvatarBottomSheet. The view model is created in onCreate, before onViewCreated wires up
 * events and the adapter.
 */
package us.zoom.feature.videoeffects.ui.avatar

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import us.zoom.feature.videoeffects.data.ZmVideoEffectsServiceImpl
import us.zoom.feature.videoeffects.ui.ZmAbsVideoEffectsFragment
import us.zoom.proguard.ActivityLauncher
import us.zoom.proguard.AvatarItem
import us.zoom.proguard.AvatarUiEvent
import us.zoom.proguard.Logger2
import us.zoom.proguard.ToastUtils
import us.zoom.videomeetings.R

class Zm3DAvatarFragment : ZmAbsVideoEffectsFragment() {

    companion object {

        private const val TAG = "ZmVirtualBackgroundFragment"

        private const val REQUEST_CODE_CHOOSE_PICTURE = 1000

        private const val MAX_SELECTED_IMAGE_COUNT_FOR_ZOOM_PHOTO_PICKER = 1

    }

    private lateinit var viewModel: Zm3DAvatarViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built with the factory from the video effects DI container, so the same instance is kept
        // for this fragment's ViewModelStore across configuration changes.
        viewModel = ViewModelProvider(
            this, ZmVideoEffectsServiceImpl.getInstance().getVideoEffectsDiContainer().getViewModelFactory()
        )[Zm3DAvatarViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerEvents()
        initViewPager()
    }

    override fun getFragmentName(): String {
        return TAG
    }

    private fun initViewPager() {
        val adapter =
            AvatarAdapter(ZmVideoEffectsServiceImpl.getInstance().getVideoEffectsDiContainer().getAvatarRepository())
        adapter.setListener(object : AvatarAdapter.AvatarItemListener {
            override fun onItemClick(item: AvatarItem) {
                if (item.isAddButton()) {
                    // The add button passes in the result of the limit check, so the limit is
                    // tested before anything is added.
                    onClickBtnAdd(viewModel.avatarUseCase.exceedsMaxCustomizedCount(item))
                } else {
                    onClickAvatarItem(item)
                }
            }

            override fun onItemRemove(item: AvatarItem) {
                onClickRemoveItem(item)
            }

            override fun onItemLongClick(item: AvatarItem) {
                onLongClickCustomezedAvatarItem(item)
            }
        })
        getBinding().recyclerView.adapter = adapter
    }

    private fun onClickAvatarItem(item: AvatarItem) {
        Logger2.d(TAG, "onClickAvatarItem() called, item=" + item)

        // Clicks are ignored while the use case is busy, and the list refreshes only when
        // selectItem returns true.
        if (viewModel.avatarUseCase.isBusy()) {
            return
        }

        if (viewModel.avatarUseCase.selectItem(item)) {
            refreshItems()
        }
       
    }

    private fun onClickBtnAdd(exceedMaxCustomizedCount: Boolean) {
        Logger2.d(TAG, "onClickBtnAdd() called")

        // With no context the message is null and is still passed to ToastUtils. Nothing is added
        // in this branch.
        if (exceedMaxCustomizedCount) {
            val msg: String? =
                this@Zm3DAvatarFragment.context?.getString(R.string.zm_video_effects_toast_exceed_max_customized_avatar_count_371962)
            ToastUtils.show(
                msg,
                1
            )
            return
        }

        if (viewModel.avatarUseCase.addCustomizedAvatar()) {
            refreshItems()
        }
        
    }

    private fun onClickRemoveItem(item: AvatarItem) {
        Logger2.d(TAG, "onClickRemoveItem() called, item=" + item)

        if (viewModel.avatarUseCase.removeItem(item)) {
            refreshItems()
        }
        
    }

    private fun onLongClickCustomezedAvatarItem(item: AvatarItem) {
        Logger2.d(TAG, "onLongClickCustomezedAvatarItem() called, item=" + item)

        if (viewModel.avatarUseCase.isBusy()) {
            return
        }

        viewModel.showAvatarActions(item)
    }

    private fun registerEvents() {

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is RESUMED. It is cancelled on pause and
            // restarted on resume with a new EventCollector.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.uiState.collect(EventCollector(this@Zm3DAvatarFragment))
            }
        }
    }

    private class EventCollector(private val fragment: Zm3DAvatarFragment) :
        FlowCollector<AvatarUiEvent> {

        override suspend fun emit(event: AvatarUiEvent) {
            // The three checks are independent, so one event can refresh the list, launch the
            // editor and change the sheet.
            if (event.needRefreshItems()) {
                fragment.refreshItems()
            }

            if (event.needLaunchEditAvatar()) {
                val type: Int = event.getEditAvatarType()
                val index: Int = event.getEditAvatarIndex()
                val context = this.fragment.context
                if (context != null) {
                    // When the API or the activity class is missing, nothing is launched and
                    // nothing is logged.
                    val clazz: Class<*>? =
                        ZmVideoEffectsServiceImpl.getInstance().getApi()?.createAvatarActivityClass
                    if (clazz != null) {
                        try {
                            val intent = Intent(context, clazz)
                            intent.putExtra("extra_edit_avatar_type", type)
                            intent.putExtra("extra_edit_avatar_index", index)
                            ActivityLauncher.startActivity(context, intent)
                        } catch (e: Exception) {
                            Logger2.e(Zm3DAvatarFragment.TAG, "launch CreateCustomized3DAvatarActivity: $e")
                        }
                    }
                }
               
            }

            // Any event without the action-sheet flag dismisses a sheet that is showing, so the
            // next such event closes it.
            if (event.needShowActionSheet()) {
                val pendingActionState: Zm3DAvaterActionState = event.getActionState()
                // If the fragment has no activity, neither show nor dismiss runs.
                this.fragment.getActivity()?.getSupportFragmentManager()?.let {
                    Zm3DAvatarBottomSheet.show(it, pendingActionState)
                }
            } else {
                this.fragment.getActivity()?.getSupportFragmentManager()?.let {
                    Zm3DAvatarBottomSheet.dismiss(it)
                }
            }
        }
    }
}

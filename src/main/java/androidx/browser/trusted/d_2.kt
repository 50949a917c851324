/*
 * A Runnable that packs one deferred call into three fields: u picks a branch, v is the receiver
 * or first argument and w the second argument. Most branches cast both values and hand them to a
 * static helper on the target type, while a few run inline logic. This covers one-shot provider
 * injection, observer registration, thread-priority runs, future and Task completion, a blocking
 * forced send with a latch, and a match dialog built from JSON. The three fields must be given
 * together so that each value matches the types its branch casts to.
 */
package androidx.browser.trusted

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Process
import android.os.StrictMode
import android.view.View

import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.strictmode.FragmentStrictMode
import androidx.fragment.app.strictmode.Violation
import androidx.lifecycle.DispatchQueue
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.window.embedding.ExtensionEmbeddingBackend
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo

import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.ForcedSender
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.util.NetworkTypeObserver
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.exoplayer2.video.VideoSize
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging
import com.dallario.ifeeltherapist.activities.BaseActivity
import com.dallario.ifeeltherapist.fragments.ConversationsListFragment
import com.belrozo.videobox.IMActivity
import com.belrozo.videobox.conference.ui.view.ZmMainContentLayoutNewProxy
import com.belrozo.videobox.sip.server.b_2
import com.belrozo.videobox.view.ptvideo.ZmPtCameraView
import com.belrozo.videobox.view.sip.videoeffects.PBXVirtualBackgroundFragment

import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import org.json.JSONObject

import state.SharedState
import state.StateListener

import providers.ObserverRegistry
import providers.LazyProvider

import executor.FutureRunner
import executor.PriorityTask

import us.zoom.feature.video.view.ZmCameraRenderView
import us.zoom.proguard.lc1
import us.zoom.proguard.ut

import messaging.IntentReceiver
import messaging.TaskSource

import transport.ForcedSendTask

import events.EventPayload
import events.EventHandler

import app.listeners.MatchDialogRunnable

// Runs one of several deferred calls, chosen by u, with v as the target and w as the argument.
class d_2(
    @JvmField val v: Any?,
    @JvmField val w: Any?,
    @JvmField val u: Int
) : Runnable {
    /**
     * Picks the branch by u alone, and v and w are cast only inside it, so a value of the wrong
     * type fails with ClassCastException when the runnable runs, not when it is built.
     */
    override fun run() {
        when (u) {
            0 -> TrustedWebActivityServiceConnectionPool.a(v as TrustedWebActivityServiceConnectionPool, w as Uri)
            1 -> ViewTransition.a(v as ViewTransition, w as Array<View>)
            2 -> ResourcesCompat.FontCallback.b(v as ResourcesCompat.FontCallback, w as Typeface)
            3 -> FragmentStrictMode.a(v as FragmentStrictMode.Policy, w as Violation)
            4 -> FragmentStrictMode.b(v as String, w as Violation)
            5 -> DispatchQueue.a(v as DispatchQueue, w as Runnable)
            6 -> ProfileInstallerInitializer.a(v as ProfileInstallerInitializer, w as Context)
            7 -> ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                v as ExtensionEmbeddingBackend.SplitListenerWrapper,
                w as List<*>
            )
            8 -> SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                v as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper,
                w as WindowLayoutInfo
            )
            9 -> JobInfoSchedulerService.a(v as JobInfoSchedulerService, w as JobParameters)
            10 -> AudioRendererEventListener.EventDispatcher.g(v as AudioRendererEventListener.EventDispatcher, w as String)
            11 -> NetworkTypeObserver.a(v as NetworkTypeObserver, w as NetworkTypeObserver.Listener)
            12 -> VideoRendererEventListener.EventDispatcher.b(v as VideoRendererEventListener.EventDispatcher, w as String)
            13 -> VideoRendererEventListener.EventDispatcher.h(v as VideoRendererEventListener.EventDispatcher, w as VideoSize)
            14 -> VideoRendererEventListener.EventDispatcher.c(v as VideoRendererEventListener.EventDispatcher, w as Exception)
            15 -> SphericalGLSurfaceView.a(v as SphericalGLSurfaceView, w as SurfaceTexture)
            16 -> {
                val lazyProvider = v as LazyProvider<Any?>
                val stateListener = w as StateListener<Any?>
                // The delegate may be replaced only once; a second call finds it no longer equal
                // to EMPTY_PROVIDER and throws before anything changes.
                if (lazyProvider.delegate !== LazyProvider.EMPTY_PROVIDER) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val local: SharedState.Handler<Any?>?
                synchronized(lazyProvider) {
                    local = lazyProvider.handler
                    lazyProvider.handler = null
                    lazyProvider.delegate = stateListener
                }
                // If no handler was pending, the non-null assertion throws NullPointerException
                // after the delegate has already been set.
                local!!.handle(stateListener)
            }
            17 -> {
                val observerRegistry = v as ObserverRegistry<Any>
                val stateListener = w as StateListener<out Any?>
                synchronized(observerRegistry) {
                    // While values is null the registry keeps the listener itself for later; once
                    // values exists, the listener's current value is read now and stored instead.
                    if (observerRegistry.values == null) {
                        observerRegistry.providers.add(stateListener)
                    } else {
                        observerRegistry.values.add(stateListener.get())
                    }
                }
            }
            18 -> {
                val entry = v as Map.Entry<*, *>
                val event = w as EventPayload
                (entry.key as EventHandler).handle(event)
            }
            19 -> {
                val priorityTask = v as PriorityTask
                val runnable = w as Runnable
                // The priority and any thread policy are applied to the thread executing this
                // runnable, so they are in force when the wrapped runnable runs on it.
                Process.setThreadPriority(priorityTask.priority)
                val threadPolicy = priorityTask.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                runnable.run()
            }
            20 -> {
                val callable = v as Callable<*>
                val futureTask = w as FutureRunner.FutureTask<Any?>
                // Whatever the callable returns, or any Exception it throws, is passed into the
                // future, so a waiter on it always gets either a value or an error.
                try {
                    val outer = callable.call()
                    (futureTask as FutureRunner.FutureCallback<Any?>).set(outer)
                } catch (e: Exception) {
                    (futureTask as FutureRunner.FutureCallback<Any?>).setException(e)
                }
            }
            21 -> {
                val forcedSendTask = v as ForcedSendTask
                val latch = w as CountDownLatch
                Objects.requireNonNull(forcedSendTask)
                try {
                    // An SQLException from the blocking send is swallowed so that control always
                    // reaches the countdown below and a thread waiting on the latch is released.
                    ForcedSender.sendBlocking(forcedSendTask.transport, Priority.HIGHEST)
                } catch (ignored: SQLException) {
                }
                latch.countDown()
            }
            22 -> (v as IntentReceiver).handleIntent(w as Intent)
            23 -> {
                val firebaseMessaging = v as FirebaseMessaging
                val taskCompletionSource = w as TaskCompletionSource<Any?>
                Objects.requireNonNull(firebaseMessaging)
                try {
                    // The result of a() or any Exception it throws completes the Task source, so
                    // listeners on its Task are always notified.
                    taskCompletionSource.setResult(firebaseMessaging.a())
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            24 -> {
                val taskSource = v as TaskSource
                val taskCompletionSource = w as TaskCompletionSource<Any?>
                Objects.requireNonNull(taskSource)
                try {
                    // Same completion pattern as the previous branch, with compute() supplying the
                    // result.
                    taskCompletionSource.setResult(taskSource.compute())
                } catch (e: Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            25 -> {
                val baseActivity = v as BaseActivity
                val jsonShow = w as String
                // Nothing happens unless the fragment manager has a non-null first fragment; the
                // JSON is only read after that check.
                if (baseActivity.getSupportFragmentManager().getFragments().size > 0 &&
                    baseActivity.getSupportFragmentManager().getFragments().get(0) != null) {
                    val fragment: Fragment = baseActivity.getSupportFragmentManager().getFragments().get(0)
                    // The conversation list is refreshed only when that first fragment is a
                    // ConversationsListFragment still attached to an activity.
                    if (fragment.getActivity() != null && fragment is ConversationsListFragment) {
                        fragment.refreshConversations(null, true, null)
                    }
                    if (!baseActivity.isFinishing()) {
                        // getInt and getString throw JSONException on a missing key; for example,
                        // input with conversation_id 5, nickname, channel_name and user_id 9 gives
                        // a dialog for conversation 5 and user 9.
                        val obj = JSONObject(jsonShow)
                        val conversationId = obj.getInt("conversation_id")
                        val nickname = obj.getString("nickname")
                        val channelName = obj.getString("channel_name")
                        val userId = obj.getInt("user_id")
                        // The dialog runnable is posted to the UI thread, since this branch may
                        // run on another thread.
                        baseActivity.runOnUiThread(MatchDialogRunnable(baseActivity, nickname, conversationId, channelName, userId))
                    }
                }
            }
            26 -> IMActivity.q(v as IMActivity, w as ut)
            27 -> ZmMainContentLayoutNewProxy.b(v as ZmMainContentLayoutNewProxy, w as lc1)
            28 -> PBXVirtualBackgroundFragment.e(v as b_2, w as ZmPtCameraView)
            else -> ZmCameraRenderView.b(v as ZmCameraRenderView, w as String)
        }
    }
}

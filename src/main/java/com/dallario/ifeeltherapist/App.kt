package com.dallario.ifeeltherapist

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.ConnectionCallback
import app.util.ServerConfig
import com.bumptech.glide.load.model.GlideUrl
import com.dallario.ifeeltherapist.domain.MyLocaleBO
import com.dallario.ifeeltherapist.domain.UserBO
import com.dallario.ifeeltherapist.utils.ActionCableHelper
import com.dallario.ifeeltherapist.utils.ObfuscatedPreferences
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.vinted.actioncable.client.kotlin.ActionCable
import java.net.URI

/** The application: holds the signed-in therapist, the ActionCable connection and the startup languages. */
class App : Application(), ConnectionCallback {

    /** True while one of the app's activities is in the foreground. */
    var initialized = false

    private var user: UserBO? = null
    private var currentActivity: Activity? = null

    /** Shows a new patient's match on the screen in front (set by MainActivity). */
    var onUserMatched: ((Activity, String) -> Unit)? = null

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) { currentActivity = activity }
            override fun onActivityPaused(activity: Activity) { if (currentActivity === activity) currentActivity = null }
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun preferences() = ObfuscatedPreferences(this, "ifeeltherapist_preferences", "PREFERENCES_KEY_PLACEHOLDER")

    fun loadStoredUser(): UserBO? {
        if (user == null) {
            val json = preferences().read("storedUser") ?: return null
            user = Gson().fromJson(json, UserBO::class.java)
        }
        return user
    }

    fun saveUser(newUser: UserBO): UserBO {
        val saved = newUser.copy()
        preferences().write("storedUser", Gson().toJson(saved))
        user = saved
        return saved
    }

    fun clearUser() {
        user = null
    }

    /** Opens the ActionCable connection with the user's cable token; events come back through [onResult]. */
    fun connectCable(actionCableToken: String) {
        helper.consumer?.disconnect()
        // A new connection starts with no subscriptions, and its events come to this application.
        helper.channels.clear()
        helper.listener = this
        val cableUrl = ServerConfig.baseUrl().replaceFirst("http", "ws").trimEnd('/') + "/cable?token=" + actionCableToken
        val consumer = ActionCable.createConsumer(URI(cableUrl))
        helper.consumer = consumer
        consumer.connect()
    }

    fun buildGlideUrl(url: String): GlideUrl =
        GlideUrl(if (url.startsWith("http")) url else ServerConfig.baseUrl().trimEnd('/') + "/" + url.trimStart('/'))

    fun getImageUrl(url: String): GlideUrl = buildGlideUrl(url)

    override fun onConnected() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("connectedToChannel"))
    }

    /**
     * Cable messages are {"type": ..., "data": ...}. Each is passed on as a local broadcast with
     * the data (JSON text, or the plain text) as extra "data": messageSaved, userStatus and typing
     * get the channel kind ("Chat" or "Global") added to their name; messageReceived,
     * clientReadMessage and userMatched keep it. A userMatched message that names a new patient
     * (an object with conversation_id, nickname, channel_name, user_id) instead goes to
     * [onUserMatched] with the screen in front.
     */
    override fun onResult(result: Any?, key: String, value: String) {
        val json = (result as? JsonElement)?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        val type = json.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return
        val data = json.get("data")?.takeIf { !it.isJsonNull }
        if (type == "userMatched" && data != null && data.isJsonObject) {
            currentActivity?.let { onUserMatched?.invoke(it, data.toString()) }
            return
        }
        val name = when (type) {
            "messageReceived", "clientReadMessage", "userMatched" -> type
            else -> type + if (value == "chat") "Chat" else "Global"
        }
        val text = if (data == null) null else if (data.isJsonPrimitive) data.asString else data.toString()
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(name).putExtra("data", text))
    }

    companion object {
        private lateinit var app: App

        /** Languages offered by the startup settings. */
        val registry: MutableList<MyLocaleBO> = mutableListOf()

        @get:JvmName("instanceValue")
        val instance: App get() = app

        @get:JvmName("context")
        val context: Context get() = app

        @get:JvmName("helperValue")
        val helper: ActionCableHelper by lazy { ActionCableHelper(app) }

        @JvmStatic
        fun getInstance(): App = app

        @JvmStatic
        fun getContext(): Context = app

        @JvmStatic
        fun getAppContext(): Context = app

        @JvmStatic
        fun applicationContext(): App = app

        @JvmStatic
        fun getStoredUser(): UserBO? = app.loadStoredUser()
    }

    /** Second way in to the same application state. */
    object accessor {
        val instance: App get() = app
        val context: Context get() = app
        val appContext: Context get() = app
        val helper: ActionCableHelper get() = App.helper
        val storedUser: UserBO? get() = app.loadStoredUser()
        val user: UserBO? get() = app.loadStoredUser()

        fun instance(): App = app
        @JvmName("instanceOf")
        fun getInstance(): App = app
        fun application(): App = app
        fun applicationContext(): App = app
        @JvmName("storedUserOf")
        fun getStoredUser(): UserBO? = app.loadStoredUser()
        fun currentUser(): UserBO? = app.loadStoredUser()
        fun getCurrentUser(): UserBO? = app.loadStoredUser()
        fun current(): Activity? = app.currentActivity
        fun onActivityResumed() { app.initialized = true }
        fun buildGlideUrl(url: String): GlideUrl = app.buildGlideUrl(url)
        fun imageUrlProvider(): App = app
        fun getImageHelper(): App = app
    }
}

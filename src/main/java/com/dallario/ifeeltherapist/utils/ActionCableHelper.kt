/*
 * Opens ActionCable channel subscriptions for a user and passes each received message to the
 * ConnectionCallback. subscribe builds a Channel from the channel name, an optional client id and
 * either a therapist or user id. It then creates a subscription on the consumer and wires its
 * callbacks. unsubscribe removes a subscription and forgets its Channel. consumer must be assigned
 * before subscribe, otherwise nothing is created, and a Channel already in channels only triggers
 * a reload.
 */
package com.dallario.ifeeltherapist.utils

import app.ui.ConnectionCallback
import com.vinted.actioncable.client.kotlin.Channel
import com.vinted.actioncable.client.kotlin.Consumer
import com.vinted.actioncable.client.kotlin.Subscription

class ActionCableHelper(var listener: ConnectionCallback) {
    var consumer: Consumer? = null

    /**
     * Only the latest chat and global subscriptions are held here, so a second subscribe of the
     * same kind overwrites the field while the older subscription stays in subscriptionChannels.
     */
    var chatSubscription: Subscription? = null
    var globalSubscription: Subscription? = null
    val channels = ArrayList<Channel>()
    /**
     * Links each created subscription to its Channel so unsubscribe can drop the matching entry
     * from channels.
     */
    private val subscriptionChannels = HashMap<Subscription, Channel>()


    fun subscribe(channelName: String, cableUrl: String?, userId: String, who: String) {
        val data: MutableMap<String, String> = mutableMapOf()
        if (cableUrl != null) {
            data["client_id"] = cableUrl
        }
        // Global channels are keyed by therapist, all others by user
        if (who == "global")
            data["therapist_id"] = userId
        else
            data["user_id"] = userId
        // For example, who "global", userId "7" and cableUrl null give customData
        // {therapist_id=7}; any other who gives user_id=7 instead.
        val channel = Channel(channelName = channelName, customData = data as Map<String, Any>?)

        // A recorded Channel is not subscribed twice; the consumer's subscriptions are just
        // reloaded.
        if (channels.contains(channel)) {
            consumer?.subscriptions?.reload()
        } else {
            // Recorded only when a consumer exists, so a later identical call can still
            // create the subscription.
            if (consumer != null) {
                channels.add(channel)
                if (who == "global") {
                    globalSubscription = consumer!!.subscriptions.create(channel = channel)
                    subscriptionChannels[globalSubscription!!] = channel
                    globalSubscription!!.onConnected = {
                        listener.onConnected()
                        globalSubscription?.identifier
                    }
                    globalSubscription!!.onRejected = {

                    }
                    // Results are tagged with the subscription identifier and "global" or "chat"
                    // so the listener can tell the two sources apart.
                    globalSubscription!!.onReceived = {
                        listener.onResult(it, "" + globalSubscription?.identifier, "global")
                    }
                    globalSubscription!!.onDisconnected = {

                    }
                    globalSubscription!!.onFailed = {
                        it.message
                    }


                } else {
                    chatSubscription = consumer!!.subscriptions.create(channel = channel)
                    subscriptionChannels[chatSubscription!!] = channel

                    chatSubscription!!.onConnected = {
                        listener.onConnected()
                        chatSubscription?.identifier

                    }
                    chatSubscription!!.onRejected = {

                    }
                    chatSubscription!!.onReceived = {
                        if (chatSubscription != null)
                            listener.onResult(it, "" + chatSubscription!!.identifier, "chat")

                    }
                    chatSubscription!!.onDisconnected = {

                    }
                    chatSubscription!!.onFailed = {
                        it.message
                    }
                }
                consumer!!.subscriptions.reload()

            }

        }

    }


    /**
     * consumer must be set or the !! calls throw. Dropping the map entry also removes its Channel
     * from channels, so a later identical subscribe creates a fresh subscription.
     */
    fun unsubscribe(subscription: Subscription) {
        consumer!!.subscriptions.notifyDisconnected()
        consumer!!.subscriptions.remove(subscription)
        consumer!!.subscriptions.reload()
        subscriptionChannels.remove(subscription)?.let { channels.remove(it) }
    }

}

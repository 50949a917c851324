/*
 * Mutable user record filled from JSON by Gson; every field is nullable with a null default, so
 * any absent key leaves its property null.
 */
package com.dallario.ifeeltherapist.data.remote.model.user.response

import com.google.gson.annotations.SerializedName

data class UserDTO (
    var id:Int? = null,
    var email:String?=null,
    var nickname:String?=null,
    var name:String?=null,
    var surname:String?=null,
    var locale: String? = null,
    @SerializedName("match_message_es")
    var matchMessageEs:String? = null,

    @SerializedName("videocall_enabled")
    var videocallEnabled:Boolean?=null,

    @SerializedName("zoom_account_pass")
    var zoomAccountPass: String? = null,

    var zoomMeetingId:String?=null,
    var zoomMeetingPassword:String?=null,

    @SerializedName("action_cable_token")
    var actionCableToken: String? = null
)

// Stand-in for firebase-iid's InstanceIdResult (not served): the result of an instance-id request.
package com.google.firebase.iid

interface InstanceIdResult {
    val id: String
    val token: String
}

/*
 * Mutable counters starting at zero; the total is stored, not summed from the others.
 */
package com.dallario.ifeeltherapist.domain

class Notifications{
    var totalNotifications = 0;
    var audioNotifications = 0;
    var therapistNotifications = 0;
    var supportNotifications = 0;
    var blogNotifications = 0;
}

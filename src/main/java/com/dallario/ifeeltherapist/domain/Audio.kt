/*
 * Mutable audio entry built by the empty constructor; every field starts null except id, which
 * starts at 0.
 */
package com.dallario.ifeeltherapist.domain

class Audio {
    var url: String? = null
    var urlEn: String? = null
    var title: String? = null
    var time: String? = null
    var image: String? = null
    var color: String? = null
    var background: String? = null
    var id: Int = 0
    var category: String? = null

    constructor() {}
}

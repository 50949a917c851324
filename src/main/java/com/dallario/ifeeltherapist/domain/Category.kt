/*
 * Mutable category that groups audios, achievements and factors; every field starts null except
 * id, which starts at 0.
 */
package com.dallario.ifeeltherapist.domain

import com.dallario.ifeeltherapist.domain.factor.FactorBO

class Category {
    var icon: String? = null
    var name: String? = null
    var color: String? = null
    var audios: List<Audio>? = null
    var id: Int = 0
    var achievements: MutableList<AchievementBO>? = null
    var factors: List<FactorBO>? = null

    /**
     * Sets only name, color and audios, so icon, achievements and factors stay null and id stays
     * 0.
     */
    constructor(name: String?, color: String?, audios: List<Audio>?) {
        this.name = name
        this.color = color
        this.audios = audios
    }

    constructor() {}
}

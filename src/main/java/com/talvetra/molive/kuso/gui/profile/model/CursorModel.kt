/*
 * Holds a count together with a nullable string cursor, and is serializable as one unit.
 */
package com.talvetra.molive.kuso.gui.profile.model

import java.io.Serializable

class CursorModel : Serializable {

    var count: Int = 0
    var cursor: String? = ""

    override fun toString(): String {
        return "CursorModel(count=$count, cursor=$cursor)"
    }
}

/*
 * Groups four CursorModel entries, named follow, love, comment and system, and any of them may
 * stay null.
 */
package com.talvetra.molive.kuso.gui.profile.model

import java.io.Serializable

class NotificationMessageModel : Serializable {
    var FOLLOW: CursorModel? = null
    var LOVE: CursorModel? = null
    var COMMENT: CursorModel? = null
    var SYSTEM: CursorModel? = null
    /**
     * Each entry prints through CursorModel's own toString, or as null when unset.
     */
    override fun toString(): String {
        return "NotificationMessageModel(FOLLOW=$FOLLOW, LOVE=$LOVE, COMMENT=$COMMENT, SYSTEM=$SYSTEM)"
    }
}

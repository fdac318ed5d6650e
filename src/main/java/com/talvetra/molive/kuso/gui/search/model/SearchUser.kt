/*
 * Serializable user search entry whose text fields may be null and whose counts default to zero.
 */
package com.talvetra.molive.kuso.gui.search.model

import java.io.Serializable

class SearchUser : Serializable {
    var nickname: String? = null
    var avatar: String? = null
    var uid: String? = null
    var fans: Int = 0
    var myOpus: Int = 0
}

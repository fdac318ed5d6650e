/*
 * Lists IM server endpoints, each given as an ip string and an integer port.
 */
package com.talvetra.molive.kuso.api.bean

import java.util.ArrayList

class ImAddr : BaseApiBean() {
    var list: ArrayList<Addr>? = null

    class Addr {
        var ip: String = ""
        var port: Int = 0
    }
}

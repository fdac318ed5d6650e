/*
 * Common serializable base for the response beans here, holding a status code, a message and
 * timesec.
 */
package com.talvetra.molive.kuso.api.bean

import java.io.Serializable

/**
 * 基础响应实体类
 */
open class BaseApiBean:Serializable{

    var timesec:Int = 0
    /**
     * Starts at DEFAULT_EC (-1), so a code that is never set differs from EC_SUCCESS (200) and
     * GUEST_EC.
     */
    var ec:Int= DEFAULT_EC
    var em:String = ""

    companion object {
        val EC_SUCCESS = 200
        val GUEST_EC = 40100
        val DEFAULT_EC = -1
    }
}

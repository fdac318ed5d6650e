/*
 * Holds one shared constant, PAGING_NUM, set to 30.
 */
package com.talvetra.molive.kuso.api.request.base

class RequestParam {
    companion object{
        val PAGING_NUM = 30
    }
}

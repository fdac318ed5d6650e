/*
 * Token-check response holding the same reg flag as CheckPhone, also false by default.
 */
package com.talvetra.molive.kuso.api.bean

class CheckToken : BaseApiBean() {
    var reg = false
}

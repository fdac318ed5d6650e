/*
 * Response carrying an SMS code token, which is nullable and starts empty.
 */
package com.talvetra.molive.kuso.api.bean

class SmsCodeToken : BaseApiBean() {
    var smsCodeToken:String?= ""
}

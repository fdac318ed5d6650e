/*
 * Response with a single reg flag, which starts false until it is set.
 */
package com.talvetra.molive.kuso.api.bean

/**
 * 验证手机号码是否注册返回实体类
 */
class CheckPhone : BaseApiBean() {
    var reg: Boolean= false
}

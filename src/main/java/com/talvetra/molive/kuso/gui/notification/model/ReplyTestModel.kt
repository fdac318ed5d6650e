/*
 * Fixed sample names and texts for a reply and for the comment it answers.
 */
package com.talvetra.molive.kuso.gui.notification.model

class ReplyTestModel {
        var replyName = "配音界林志玲"
        var replyContent = "哈哈哈哈，脑洞打开呀~"
        var type=2
        var toReplyName = "小王子"
        var toReplyContent = "真是6666666哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀哈哈哈哈，脑洞打开呀"


}

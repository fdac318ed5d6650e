/*
 * Topic bean with id, name, description, creation time, counts of opus and users, a nullable user
 * and an integer super-topic flag.
 */
package com.talvetra.molive.kuso.api.bean

open class TopicData : BaseApiBean() {
    var topicId:String= ""
    var topicName:String= ""
    var desc:String= ""
    var createTime:Long= 0L
    var usedOpus:Long= 0L
    var usedUser:Long= 0L
    var user: User?= null
    var isSuperTopic:Int= 0
}

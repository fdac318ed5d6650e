/*
 * Immutable settings record for one uid, holding integer flags for notification categories.
 */
package com.talvetra.molive.kuso.api.bean

data class UserSettings(

		val comment: Int,
		val follow: Int,
		val uid: String,
		//被点赞
		val loveOpus: Int,
		//被关注
		val followOpus: Int,
		//评论点赞
		val loveComment: Int,
		//被评论
		val replyComment: Int

)

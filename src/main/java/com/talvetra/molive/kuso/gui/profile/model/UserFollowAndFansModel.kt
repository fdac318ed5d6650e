/*
 * Bundles five required, mutable integer counters into one data class.
 */
package com.talvetra.molive.kuso.gui.profile.model

data class UserFollowAndFansModel(
    var follow: Int,
    var fans: Int,
    var like: Int,
    var myOpus: Int,
    var likeOpus: Int
)

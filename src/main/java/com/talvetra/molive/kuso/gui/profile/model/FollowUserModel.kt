/*
 * Wraps a single mutable integer relation value in a data class.
 */
package com.talvetra.molive.kuso.gui.profile.model

data class FollowUserModel(
        var relation: Int
)

/*
 * Subclasses VideoItemModel without adding or overriding any members.
 */
package com.talvetra.molive.kuso.gui.profile.model

import com.talvetra.molive.kuso.api.bean.VideoItemModel

class ProfileVideoItemModel : VideoItemModel()

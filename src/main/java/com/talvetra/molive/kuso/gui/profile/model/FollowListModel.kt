/*
 * Carries one page of users, the offset for the next page, and whether more pages exist.
 */
package com.talvetra.molive.kuso.gui.profile.model

import com.talvetra.molive.kuso.api.bean.User

import java.util.ArrayList

class FollowListModel {

  var list: ArrayList<User>? = null
  var nextOffset: String? = null
  var hasNext: Boolean = false

}

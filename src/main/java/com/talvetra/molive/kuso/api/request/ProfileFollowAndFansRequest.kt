/*
 * A request with no parameters that reads the user's follow and fan counts into
 * UserFollowAndFansModel.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.UserFollowAndFansModel

class ProfileFollowAndFansRequest : ApiRequest<UserFollowAndFansModel>("/api/action/getFollowCount")

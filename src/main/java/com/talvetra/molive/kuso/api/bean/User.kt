package com.talvetra.molive.kuso.api.bean

import android.os.Build

import com.talvetra.liveaccount.base.AccountUser

import java.io.Serializable

import com.talvetra.mmutil.StringUtils
import unnamed.AppContextHolder
import unnamed.DeviceIdentifier

class User : AccountUser() {

    var uid: String? = null
    var token: String? = null
    var nickname: String? = null
    var avatar: String? = null
    //用户和作者的关系： -1 -- 没关系，0 -- 自己，1 -- 喜欢，2 -- 关注
    var relation: Int = 0
    var sign: String? = "本宝宝暂时还没想到个性的签名"
    var cflag: String? = null

    // cflag: first three characters of an md5 over account package, device id, SDK level and app version
    fun generateCFlag() {
        val deviceId = DeviceIdentifier.getDeviceUuid()
        val systemVersion = Build.VERSION.SDK_INT

        // No separators go between the parts, and the SDK level is turned into digits. The flag
        // changes whenever the device id, SDK level or app version changes.
        val cflag = StringUtils.md5("com.talvetra.liveaccount" + deviceId + systemVersion + "android:" + AppContextHolder.getInstance().versionName)

        // substring throws if the hash string is shorter than three characters.
        this.cflag = cflag.substring(0, 3)
    }

    override fun getAccountId(): String? {
        // The account id is the uid, so it stays null until uid is set.
        return uid
    }

    /**
     * Starts as a zeroed UserCount rather than null.
     */
    var counts: UserCount? = UserCount()

    class UserCount : Serializable{

        //关注数
        var follow: Int = 0
        //粉丝数
        var fans: Int = 0
        //喜欢数
        var like: Int = 0
        //视频数
        var myOpus: Int = 0
        //喜欢视频数
        var likeOpus: Int = 0
    }

}

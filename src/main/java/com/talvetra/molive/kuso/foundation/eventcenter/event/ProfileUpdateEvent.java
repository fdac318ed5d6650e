package com.talvetra.molive.kuso.foundation.eventcenter.event;

/**
 * 个人资料修改事件: the values that were sent to the server.
 */
public class ProfileUpdateEvent extends BaseEvent {
    private final String nickName;
    private final String avatar;
    private final String sign;

    public ProfileUpdateEvent(String nickName, String avatar, String sign) {
        this.nickName = nickName;
        this.avatar = avatar;
        this.sign = sign;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSign() {
        return sign;
    }
}

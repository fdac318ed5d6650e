package com.talvetra.molive.kuso.gui.edit.player;

/**
 * 播放器id
 */

public class PlayerIds {

    //公共卡片播放器
    public static final int COMMON_CARD_PLAYER_ID = 0;
    //个人页播放器
    public static final int PROFILE_VIDEO_PLAYER_ID = 1;
}

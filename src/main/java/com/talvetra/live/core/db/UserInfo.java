/*
 * Serializable record of one user's profile: every field carries DBColumn and has a plain getter
 * and setter. A second set of getIUser accessors reads through those getters. Because of this,
 * both views return the same value, and overriding a getter in a subclass changes both. Text
 * fields start as null and counts and flags as 0 on a new object, and nothing here trims or
 * validates them.
 */
package com.talvetra.live.core.db;

import java.io.Serializable;

public class UserInfo implements Serializable {

    @DBColumn
    private String name;//用户名
    @DBColumn
    private String hid;//用户id
    @DBColumn
    private String alias;//用户关注别名
    @DBColumn
    private String avatar;//用户头像
    @DBColumn
    private String track;//见对方
    @DBColumn
    private String track_button;//见面按钮
    /**
     * Backs both getFollowing_count and getIUserFollowCount.
     */
    @DBColumn
    private int following_count;//关注数
    /**
     * Kept as an int rather than a boolean; getIUserFollowing returns the raw number unchanged.
     */
    @DBColumn
    private int is_following;//是否关注
    @DBColumn
    private int fans_count;//粉丝数
    @DBColumn
    private int video_count;
    @DBColumn
    private int like_count;//喜欢数
    /**
     * Also an int flag; getIUserBlacking returns it as stored.
     */
    @DBColumn
    private int is_block;//是否黑名单
    @DBColumn
    private String intro;//简介
    @DBColumn
    private String concat_video;//精选视频
    /**
     * Int flag read back unchanged through getFollow_protect and getIUserFollowProtect.
     */
    @DBColumn
    private int follow_protect;//粉丝保密

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTrack_button() {
        return track_button;
    }

    public void setTrack_button(String track_button) {
        this.track_button = track_button;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public void setFollowing_count(int following_count) {
        this.following_count = following_count;
    }

    public String getConcat_video() {
        return concat_video;
    }

    public void setConcat_video(String concat_video) {
        this.concat_video = concat_video;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHid() {
        return hid;
    }

    public void setHid(String hid) {
        this.hid = hid;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getVideo_count() {
        return video_count;
    }

    public void setVideo_count(int video_count) {
        this.video_count = video_count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_following() {
        return is_following;
    }

    public void setIs_following(int is_following) {
        this.is_following = is_following;
    }

    public int getIs_block() {
        return is_block;
    }

    public void setIs_block(int is_block) {
        this.is_block = is_block;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getFollow_protect() {
        return follow_protect;
    }

    public void setFollow_protect(int follow_protect) {
        this.follow_protect = follow_protect;
    }

    /**
     * These accessors call the getters instead of reading fields, so any getter override in a
     * subclass also changes their results.
     */
    public String getIUserHid() {
        return getHid();
    }

    public String getIUserName() {
        return getName();
    }

    public String getIUserAvatar() {
        return getAvatar();
    }

    public int getIUserFollowing() {
        return getIs_following();
    }

    public int getIUserBlacking() {
        return getIs_block();
    }

    public String getIUserIntro() {
        return getIntro();
    }

    /**
     * Returns following_count, the same value as getFollowing_count.
     */
    public int getIUserFollowCount() {
        return getFollowing_count();
    }


    /**
     * Returns fans_count, the same value as getFans_count.
     */
    public int getIUserFansCount() {
        return getFans_count();
    }

    public String getIUserTrackButton() {
        return getTrack_button();
    }

    public String getIUserTrack() {
        return getTrack();
    }

    public String getIUserConcatVideo() {
        return getConcat_video();
    }

    public int getIUserFollowProtect() {
        return getFollow_protect();
    }
}

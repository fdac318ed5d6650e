/*
 * Declares an audio editor for a video file. Audio tracks are addressed by int id and hold
 * fragments with start positions, and PCM files can be attached to fragments. Volume can be set
 * per track or per fragment, and mute and effects per track. Playing one or several tracks returns
 * at once, and saveFile composites the result to a path. Load, composite and effect outcomes are
 * reported to the IAudioExtrackListener given to setExtrackListener.
 */
package com.dorviria.live.editer;

import java.util.Map;

public interface IAudioExtrackInterface {

    /**
     * 设置mp4文件路径
     */
    public void setVideoUrl(String srcUrl);

    /**
     * @return 返回下一个可用的track id
     */
    public int addAudioTrack(int iTrackId, AudioExtrackPCM.TRACKTYPE type);

    /**
     * 删除指定audio track.
     */
    public int delAudioTrack(int iTrackId);

    /**
     * 播放指定的track,非阻塞立即返回
     */
    public int playAudioTrack(int iTrackId);

    /**
     * 播放指定的track,非阻塞立即返回
     */
    public int playAudioTrack(int iTrackId, int lastSytime);

    /**
     * 播放指定的tracks,非阻塞立即返回
     */
    public int playAudioTracks(int[] iTrackids,int lastSytime);

    /**
     * 停止播放
     */
    public void playStop();

    /**
     * 合成文件
     */
    public void saveFile(String savePath);

    public void release();

    /**
     * 设置 track 音量
     */
    public void setTrackVolume(int iTrackId, float volume);

    /**
     * 设置 fragment 音量
     */
    public void setFragmentVolume(int iTrackId, int fragid, float fvolume);


    /**
     * 设置片段起始位置
     */
    public void setTrackStartPos(int iTrackId, int fragid, int startpos);
    /**
     * 给track添加音频片段
     */
    public int addAudioFragment(int iTrackId, int startPos, boolean isEqualsScale);

    /**
     * 删除指定音频Fragment
     */
    public int delAudioFragment(int iTrackId, int fragId);

    /**
     * 给track添加音频片段
     */
    public int addFragmentPcm(int iTrackId, int fragStartpos, int fragEndpos, String pcmfileUrl, int nSeconds, int sample2pcmMode);

    /**
     * 给track添加音频片段
     */
    public int addFragmentPcm(int iTrackId, int fragStartpos, int fragEndpos, String pcmfileUrl, boolean isEqualScale, int nSeconds, int sample2pcmMode);

    /**
     * 打开进度提示日志
     */
    public void showLog(boolean isShow);

    public void setExtrackListener(IAudioExtrackListener iAudioExtrackListener);

    public void mp4Fast(String oldfile);

    public void muteOrigin(boolean isMute);
    public boolean isMuteOrigin();

    public int muteTrack(int iTrackId, boolean isMute);


    public Map<String, Integer> getAudioEffect();
    public void setAudioEffect(int iTrackId, int iEffectType);
}

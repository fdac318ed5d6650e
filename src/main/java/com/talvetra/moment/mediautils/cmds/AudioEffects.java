/*
 * Holds the audio settings used when a video is composed, and Gson serializes them under the short
 * keys "source" and "bg". The source part holds a loop flag and a voice mix ratio, and the
 * background part is a list of tracks. The list setter stores the caller's list as given. The
 * varargs setter builds a new list and drops null entries. No value is range-checked here.
 */
package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合成视频时音频效果处理
 */
public class AudioEffects implements Serializable{
    @SerializedName("source")
    private AudioSource audioSource;
    /**
     * Stays null until one of the setters assigns it, so readers of getAudioBackgrounds must allow
     * for null.
     */
    @SerializedName("bg")
    private List<AudioBackground> audioBackgrounds;

    public AudioEffects() {
    }

    /**
     * 设置视频中媒体混音的规则
     * @param audioSource
     */
    public void setAudioSource(AudioSource audioSource) {
        this.audioSource = audioSource;
    }

    public AudioSource getAudioSource() {
        return audioSource;
    }

    public List<AudioBackground> getAudioBackgrounds() {
        return audioBackgrounds;
    }

    /**
     * 设置视频的混音媒体效果
     * @param audioBackgrounds
     */
    public void setAudioBackgrounds(List<AudioBackground> audioBackgrounds) {
        this.audioBackgrounds = audioBackgrounds;
    }
    /**
     * 设置视频的混音媒体效果
     * @param audioBackgrounds
     */
    public void setAudioBackgrounds(AudioBackground... audioBackgrounds) {
        // A null or empty argument returns early, so any list set earlier stays in place and is
        // not cleared.
        if ((audioBackgrounds == null) || (audioBackgrounds.length == 0))
            return;
        // A new list replaces the old one. Nulls are skipped, so passing (a, null, b) stores [a,
        // b].
        this.audioBackgrounds = new ArrayList<AudioBackground>();
        for (int i=0; i<audioBackgrounds.length; i++) {
            if (audioBackgrounds[i] != null)
                this.audioBackgrounds.add(audioBackgrounds[i]);
        }
    }

    /**
     * Both fields default to false and 0.0f until their setters run, and both are serialized under
     * the keys "cycle" and "ratio".
     */
    public static class AudioSource {
        @SerializedName("cycle")
        private boolean cycle;              //用于循环主路ffmpegcmd.mp4,直到主路结束。主路指定了时间，并且有cut剪裁，则按剪裁后的时长计算

        @SerializedName("ratio")
        private float ratio;              //用于指定ffmpegcmd.mp4人声的混音音量。范围0.0-1.0f, 值越大，音量越大

        public AudioSource(){
        }

        /**
         * 获取人声的混音比例
         * @return 混音比例
         */
        public float getRatio() {
            return this.ratio;
        }

        /**
         * 设置人声的混音比例。范围0.0-1.0f, 值越大，音量越大
         * @param ratio 混音比例
         */
        public void setRatio(float ratio) {
            // The value is stored as given, so the 0.0-1.0 range is not enforced here.
            this.ratio = ratio;
        }

        /**
         * 获取是否循环使用ffmpegcmd.mp4。
         * @return true,循环; false, 不循环
         */
        public boolean isCycle() {
            return cycle;
        }
        /**
         * 控制是否循环使用ffmpegcmd.mp4。
         * @param cycle,true:循环; false: 不循环。
         */
        public void setCycle(boolean cycle){
            this.cycle = cycle;
        }
    }
}

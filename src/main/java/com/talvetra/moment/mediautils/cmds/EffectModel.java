package com.talvetra.moment.mediautils.cmds;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The edit command: the media file and its video and audio effects. Travels as JSON text.
 */
public class EffectModel implements Serializable {
    @SerializedName("media")
    private String mediaPath;
    @SerializedName("video")
    private VideoEffects videoEffects;
    @SerializedName("audio")
    private AudioEffects audioEffects;

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public VideoEffects getVideoEffects() {
        return videoEffects;
    }

    public void setVideoEffects(VideoEffects videoEffects) {
        this.videoEffects = videoEffects;
    }

    public AudioEffects getAudioEffects() {
        return audioEffects;
    }

    public void setAudioEffects(AudioEffects audioEffects) {
        this.audioEffects = audioEffects;
    }

    public static String toEffectCmd(EffectModel model) {
        return new Gson().toJson(model);
    }

    /**
     * The model from a command built by toEffectCmd, or null when the text is no such command.
     */
    public static EffectModel getEffectModel(String cmd) {
        try {
            return new Gson().fromJson(cmd, EffectModel.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}

package com.talvetra.moment.mediautils.cmds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EffectModelTest {

    @Test
    public void commandBuiltFromModelReadsBackFromItsJson() {
        EffectModel model = new EffectModel();
        model.setMediaPath("/v/a.mp4");
        VideoEffects video = new VideoEffects();
        video.setVideoCuts(new VideoCut("/v/a.mp4", 1000, 3000));
        model.setVideoEffects(video);
        AudioEffects audio = new AudioEffects();
        audio.setAudioBackgrounds(new AudioBackground("/m/b.mp3", 0, 2000, 0.4f));
        model.setAudioEffects(audio);

        EffectModel back = EffectModel.getEffectModel(EffectModel.toEffectCmd(model));

        assertEquals("/v/a.mp4", back.getMediaPath());
        assertEquals(3000, back.getVideoEffects().getVideoCuts().get(0).getEnd());
        assertEquals(0.4f, back.getAudioEffects().getAudioBackgrounds().get(0).getRatio(), 0f);
    }

    @Test
    public void textThatIsNoCommandGivesNoModel() {
        assertNull(EffectModel.getEffectModel("{not json"));
    }
}

/*
 * Holds the video settings used when a video is composed: speed changes over time ranges, filters,
 * and cuts. Gson serializes each list under its annotated key. Each list has two setters. The list
 * form stores the caller's list as given. The varargs form ignores null or empty input and
 * otherwise replaces the list with a new one that holds only the non-null items.
 */
package com.talvetra.moment.mediautils.cmds;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合成视频时，视频效果处理
 */
public class VideoEffects  implements Serializable{
        /**
         * The JSON key is the singular "timeRangeScale" even though it holds a list, and the field
         * stays null until a setter runs.
         */
        @SerializedName("timeRangeScale")
        private List<TimeRangeScale> timeRangeScales;
        @SerializedName("videoFilter")
        private List<VideoFilter> videoFilters;
        @SerializedName("cut")
        private List<VideoCut> videoCuts;

        public VideoEffects(){
        }

        public List<TimeRangeScale> getTimeRangeScales() {
              return timeRangeScales;
        }

    /**
     * 指定指定时间范围内播放速度
     * @param timeRangeScales
     */
        public void setTimeRangeScales(TimeRangeScale... timeRangeScales) {
            // Returning early here keeps a previously set list instead of clearing it.
            if ((timeRangeScales == null) || (timeRangeScales.length == 0))
                return;
            // Passing (x, null, y) leaves a new two-element list [x, y].
            this.timeRangeScales = new ArrayList<TimeRangeScale>();
            for (int i=0; i<timeRangeScales.length; i++) {
                if (timeRangeScales[i] != null)
                    this.timeRangeScales.add(timeRangeScales[i]);
            }
        }
    /**
     * 指定指定时间范围内播放速度
     * @param timeRangeScales
     */
        public void setTimeRangeScales(List<TimeRangeScale> timeRangeScales) {
            this.timeRangeScales = timeRangeScales;
        }


        public List<VideoFilter> getVideoFilters() {
           return videoFilters;
        }

        public void setVideoFilters(List<VideoFilter> videoFilters) {
            this.videoFilters = videoFilters;
        }
    /**
     * 指定指定时间范围内应用滤镜
     * @param videoFilters
     */
       public void setVideoFilters(VideoFilter... videoFilters) {
           // The same rules apply as for the other varargs setters: null or empty input is ignored
           // and null items are dropped.
           if ((videoFilters == null) || (videoFilters.length == 0))
               return;
           this.videoFilters = new ArrayList<VideoFilter >();
           for (int i=0; i<videoFilters.length; i++) {
               if (videoFilters[i] != null)
                   this.videoFilters.add(videoFilters[i]);
           }
       }


        public List<VideoCut> getVideoCuts(){
              return videoCuts;
        }

        public void setVideoCuts(List<VideoCut> videoCuts){
            this.videoCuts = videoCuts;
        }

    /**
     * 指定需要剪裁的多个视频式的剪裁裁剖面
     * @param videoCuts
     */
        public void setVideoCuts(VideoCut... videoCuts){
            // An empty call keeps any earlier cuts. Otherwise the cuts are replaced, not appended
            // to.
            if ((videoCuts == null) || (videoCuts.length == 0))
                return;
            // A new list is built on each call, so cuts from an earlier call are discarded.
            this.videoCuts = new ArrayList<VideoCut>();
            for (int i=0; i<videoCuts.length; i++) {
                if (videoCuts[i] != null)
                    this.videoCuts.add(videoCuts[i]);
            }
        }

}

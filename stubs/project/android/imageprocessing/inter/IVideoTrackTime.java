// Stand-in for the GL filter library: a filter driven by the video time.
package project.android.imageprocessing.inter;

public interface IVideoTrackTime {
    void setTimeStamp(long timeStamp);
}

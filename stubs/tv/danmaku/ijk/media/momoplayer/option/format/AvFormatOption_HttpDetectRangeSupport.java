// Stands in for the player fork's typed format option.
package tv.danmaku.ijk.media.momoplayer.option.format;

public class AvFormatOption_HttpDetectRangeSupport {
    public static final AvFormatOption_HttpDetectRangeSupport Disable = new AvFormatOption_HttpDetectRangeSupport(0);

    public final String name = "http-detect-range-support";
    public final long value;

    private AvFormatOption_HttpDetectRangeSupport(long value) {
        this.value = value;
    }
}

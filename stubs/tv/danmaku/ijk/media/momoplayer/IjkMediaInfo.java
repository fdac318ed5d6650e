// Stands in for the player fork's media info holder.
package tv.danmaku.ijk.media.momoplayer;

public class IjkMediaInfo {
    public IjkMediaMeta mMeta = new IjkMediaMeta();
}

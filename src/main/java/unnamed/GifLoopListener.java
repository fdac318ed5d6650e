package unnamed;

/**
 * Told each time an AnimatedGifDrawable finishes a loop; loopNumber counts from 1.
 */
public interface GifLoopListener {
    void onLoopFinished(int loopNumber);
}

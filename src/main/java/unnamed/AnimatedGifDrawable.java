package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A GIF file played as a drawable, scaled to its bounds. It loops loopCount times (0: forever) and
 * tells its listeners at the end of each loop.
 */
public class AnimatedGifDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_DELAY = 16;

    private final Movie movie;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<GifLoopListener> listeners = new CopyOnWriteArrayList<>();
    private int loopCount;
    private int loops;
    private long startTime;
    private int time;
    private boolean running;

    public AnimatedGifDrawable(File file) throws IOException {
        movie = Movie.decodeFile(file.getPath());
        if (movie == null) {
            throw new IOException("cannot decode " + file);
        }
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addLoopListener(GifLoopListener listener) {
        listeners.add(listener);
    }

    public void removeLoopListener(GifLoopListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start() {
        loops = 0;
        time = 0;
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int duration = Math.max(movie.duration(), 1);
        if (running) {
            long now = SystemClock.uptimeMillis();
            int played = (int) ((now - startTime) / duration);
            time = (int) ((now - startTime) % duration);
            if (loopCount > 0 && played >= loopCount) {
                running = false;
                time = duration - 1;
            }
            while (loops < played && (loopCount == 0 || loops < loopCount)) {
                loops++;
                for (GifLoopListener listener : listeners) {
                    listener.onLoopFinished(loops);
                }
            }
            if (running) {
                scheduleSelf(this, now + FRAME_DELAY);
            }
        }
        movie.setTime(time);
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale((float) bounds.width() / Math.max(movie.width(), 1), (float) bounds.height() / Math.max(movie.height(), 1));
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package unnamed;

import com.talvetra.mmutil.task.ThreadUtils;

/**
 * Runs IM tasks off the calling thread.
 */
public class rr {

    public static void a(int type, Runnable runnable) {
        ThreadUtils.execute(type, runnable);
    }
}

package unnamed;

import com.talvetra.mmutil.task.ThreadUtils;

/**
 * Runs IM tasks off the calling thread.
 */
public class ImTaskRunner {

    public static void execute(int type, Runnable runnable) {
        ThreadUtils.execute(type, runnable);
    }
}

/*
 * Keeps one shared registry of running DownloadTasks by key and passes their events on to weakly
 * held DownloadObservers. enqueue cancels any task already under the same key and wraps the
 * caller's listener so each event reaches the observers first and then the caller. It then starts
 * the task and records it. Success, failure and cancel remove the key, so findTask returns null
 * once a task has ended.
 */
package unnamed;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class DownloadManager {
    static DownloadManager instance;

    /**
     * The TaskHolder keeps the wrapping listener strongly reachable; DownloadTask holds its
     * listeners only through WeakReferences, so without the holder the wrapper could be collected
     * mid-download.
     */
    HashMap<String, TaskHolder> tasks = new HashMap<>();
    HashMap<Integer, WeakReference<DownloadObserver>> observers = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void enqueue(DownloadTask task, DownloadListener l) {
        if (task == null) {
            return;
        }
        DownloadTask o = findTask(task.getKey());
        if (o != null) {
            // Cancelling the old task runs its wrapper's onCancel, which notifies observers and
            // removes the old holder from tasks before the new one is put under the same key.
            o.cancel();
        }

        String key = task.getKey();

        TaskHolder holder = new TaskHolder();
        holder.task = task;
        holder.listener = new DownloadListener() {
            @Override
            public void onProgress(float progress) {
                notifyProgress(key, progress);
                if (l != null) {
                    l.onProgress(progress);
                }
            }

            @Override
            public void onSuccess(File file) {
                notifySuccess(key, file);
                if (l != null) {
                    l.onSuccess(file);
                }
            }

            @Override
            public void onFail(String message) {
                notifyFail(key, message);
                if (l != null) {
                    l.onFail(message);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel(key);
                if (l != null) {
                    l.onCancel();
                }
            }
        };
        holder.task.addListener(holder.listener);
        holder.task.start();
        tasks.put(key, holder);

    }

    /**
     * Each notify method reports the task currently stored under the key, and does nothing if the
     * key is not registered.
     */
    protected void notifyProgress(String key, float progress) {
        DownloadTask task = findTask(key);
        if (task == null) {
            return;
        }
        // Observers whose referents were collected are skipped, not removed.
        for (WeakReference<DownloadObserver> ref : observers.values()) {
            if (ref.get() != null)
                ref.get().onProgress(task, progress);
        }
    }

    protected void notifyFail(String key, String message) {
        DownloadTask task = findTask(key);
        if (task == null) {
            return;
        }
        for (WeakReference<DownloadObserver> ref : observers.values()) {
            if (ref.get() != null)
                ref.get().onFail(task, message);
        }
        // Ending events drop the key, so a later enqueue with the same key starts fresh.
        tasks.remove(key);
    }

    protected void notifySuccess(String key, File file) {
        DownloadTask task = findTask(key);
        if (task == null) {
            return;
        }
        for (WeakReference<DownloadObserver> ref : observers.values()) {
            if (ref.get() != null)
                ref.get().onSuccess(task, file);
        }
        tasks.remove(key);
    }

    protected void notifyCancel(String key) {
        DownloadTask task = findTask(key);
        if (task == null) {
            return;
        }
        for (WeakReference<DownloadObserver> ref : observers.values()) {
            if (ref.get() != null)
                ref.get().onCancel(task);
        }
        tasks.remove(key);
    }

    public DownloadTask findTask(String key) {
        TaskHolder holder = tasks.get(key);
        if (holder != null) {
            return holder.task;
        }
        return null;
    }

    static class TaskHolder {
        DownloadTask task;
        DownloadListener listener;

        private TaskHolder() {
        }
    }
}

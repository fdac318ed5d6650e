// Stand-in for the push SDK's log callback (not served).
package unnamed;

public interface LogCallback {
    void onLog(String message);

    void onLogError(String message, Throwable throwable);
}

/*
 * Outcome callbacks for media shares. They report only the platform type, with no response data or
 * error message.
 */
package unnamed;

import com.talvetra.molive.share.PlatformType;

public interface ShareStatusListener {
    void onComplete(PlatformType tdPlatformType);
    void onError(PlatformType tdPlatformType);
    void onCancel(PlatformType tdPlatformType);
}

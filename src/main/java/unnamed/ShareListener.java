/*
 * Callbacks for the outcome of a share. Completion also carries a map of response values from the
 * platform.
 */
package unnamed;

import com.talvetra.molive.share.PlatformType;

import java.util.Map;

public interface ShareListener {
    void onComplete(PlatformType tdPlatformType, Map<String, String> responseList);
    void onError(PlatformType tdPlatformType, String errMesg);
    void onCancel(PlatformType tdPlatformType);
}

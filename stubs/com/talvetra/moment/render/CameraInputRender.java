// Stand-in for a GL input render of the media core; see BasicRender.
package com.talvetra.moment.render;

import com.core.glcore.config.MRCoreParameters;

public class CameraInputRender extends BasicRender {
    public CameraInputRender(MRCoreParameters parameters) {
        super(parameters);
    }
}

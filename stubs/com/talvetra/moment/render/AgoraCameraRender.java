// Stand-in for a GL input render of the media core; see BasicRender.
package com.talvetra.moment.render;

import com.core.glcore.config.MRCoreParameters;

public class AgoraCameraRender extends CameraInputRender {
    public AgoraCameraRender(MRCoreParameters parameters) {
        super(parameters);
    }

    public int getFrameBufferTextureId() {
        return -1;
    }
}

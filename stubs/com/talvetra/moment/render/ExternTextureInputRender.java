// Stand-in for a GL input render of the media core; see BasicRender.
package com.talvetra.moment.render;

import com.core.glcore.config.MRCoreParameters;

public class ExternTextureInputRender extends BasicRender {
    public ExternTextureInputRender(MRCoreParameters parameters) {
        super(parameters);
    }
}

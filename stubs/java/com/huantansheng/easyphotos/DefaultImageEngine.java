// Stand-in for the image engine handed to EasyPhotos (not served); see ImageEngine.
package com.huantansheng.easyphotos;

import com.huantansheng.easyphotos.engine.ImageEngine;

public final class DefaultImageEngine implements ImageEngine {
    private static final DefaultImageEngine INSTANCE = new DefaultImageEngine();

    private DefaultImageEngine() {
    }

    public static DefaultImageEngine getInstance() {
        return INSTANCE;
    }
}

// Stand-in for EasyPhotos' com.huantansheng.easyphotos.engine.ImageEngine (not served): the engine an
// album is opened with. The stand-in album shows the system picker, which draws its own thumbnails.
package com.huantansheng.easyphotos.engine;

public interface ImageEngine {
}

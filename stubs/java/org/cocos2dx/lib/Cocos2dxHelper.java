// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper: no engine, so there is no sound or sensor to resume.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    public static void onResume() {
    }
}

// Stand-in for cocos2d-x's org.cocos2dx.lib.Cocos2dxRenderer: no engine, so it draws nothing.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}

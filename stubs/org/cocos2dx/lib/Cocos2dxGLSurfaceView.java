/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: there is no renderer and no GL thread
 * here, so queued events are posted to the main thread of the context that created the view.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;

public class Cocos2dxGLSurfaceView {

    private static Cocos2dxGLSurfaceView instance;

    private final Handler handler;

    public Cocos2dxGLSurfaceView(Context context) {
        handler = new Handler(context.getMainLooper());
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        handler.post(runnable);
    }
}

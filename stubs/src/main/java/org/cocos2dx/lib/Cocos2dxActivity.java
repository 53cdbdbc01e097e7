/*
 * onCreate shows onCreateView's view as the whole content.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine can't be had here): it only shows the
 * view that the game's onCreateView returns. No engine runs behind it.
 */
public abstract class Cocos2dxActivity extends Activity {

    public abstract Cocos2dxGLSurfaceView onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }
}

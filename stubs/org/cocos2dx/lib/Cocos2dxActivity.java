/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not here): it calls
 * onLoadNativeLibraries(), shows the view from onCreateView() and hands GL work to that view.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		onLoadNativeLibraries();
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	protected void onLoadNativeLibraries() {
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void setKeepScreenOn(boolean value) {
		mGLSurfaceView.setKeepScreenOn(value);
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}

	public static Context getContext() {
		return sContext;
	}
}

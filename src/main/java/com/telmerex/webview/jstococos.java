/*
 * Logs each message string and passes it to a stored Lua callback id through the activity.
 */
package com.telmerex.webview;

import android.util.Log;

import org.cocos2dx.lua.AppActivity;

public class jstococos {

	private int mLuaWebviewCallback;
	private AppActivity mycontent;

	public jstococos(AppActivity activity,int mLuaCallBack) {
		mycontent = activity;
		mLuaWebviewCallback = mLuaCallBack;
	}

	public void requstMessge(String msg)
	{
		Log.v("==============json", msg);
		// An id of 0 leaves the message logged only.
		if (mLuaWebviewCallback!= 0) {
			mycontent.addLuaNotify(mLuaWebviewCallback, msg);
		}

	}


}

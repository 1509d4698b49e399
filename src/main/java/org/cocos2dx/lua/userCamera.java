package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

public class userCamera {

	//拍照或选图返回的图片路径，没有则为null
	public String cameraCallback(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		return data.getData().getPath();
	}

	public String cropImgCallback(int requestCode, int resultCode, Intent data) {
		return cameraCallback(requestCode, resultCode, data);
	}
}

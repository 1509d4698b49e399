/*
 * Turns the result Intent of a camera or picker activity into a readable file path, or null on a
 * non-OK result or a missing URI. A non-content URI gives its path directly. A content URI is
 * copied through the ContentResolver into picked.jpg in the cache directory, so each call
 * overwrites the previous copy. cropImgCallback treats crop results the same way.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class userCamera {

	//拍照或选图返回的图片路径，没有则为null
	public String cameraCallback(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		//相册返回content uri，复制到缓存目录得到可读的文件路径
		File file = new File(AppActivity.m_app.getCacheDir(), "picked.jpg");
		try (InputStream in = AppActivity.m_app.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file.getPath();
	}

	public String cropImgCallback(int requestCode, int resultCode, Intent data) {
		return cameraCallback(requestCode, resultCode, data);
	}
}

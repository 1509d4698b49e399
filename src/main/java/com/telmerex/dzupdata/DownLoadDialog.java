/*
 * Shows an update prompt on AppActivity.m_app and, once the user accepts, downloads the package on
 * a background thread and hands it to the system installer. The first createUpdateMsg builds the
 * prompt, and its positive button calls download. download shows a horizontal progress dialog,
 * then streams the URL into savePath on a new thread, posting each progress value back with
 * runOnUiThread. On success it notifies the Lua listener with "successed" and starts an
 * ACTION_VIEW intent for the file. On an IOException it shows the second createUpdateMsg overload
 * instead.
 */
package com.telmerex.dzupdata;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.lua.AppActivity;

public class DownLoadDialog {

	//显示更新说明，确定后下载；type为更新级别，0可取消
	public static void createUpdateMsg(int type, final int nLuaListener, final String downUrl, final String savePath, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.m_app);
		builder.setTitle("发现新版本");
		builder.setMessage(content);
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(nLuaListener, downUrl, savePath);
			}
		});
		// Only level 0 gets a cancel button. Because setCancelable(false) also blocks the back
		// key, any other level leaves the update button as the only way out.
		if (type == 0) {
			builder.setNegativeButton("取消", null);
		}
		builder.show();
	}

	//下载失败的提示
	public static AlertDialog createUpdateMsg(String msg, int nLuaListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.m_app);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		return builder.create();
	}

	private static void download(final int nLuaListener, final String downUrl, final String savePath) {
		final AppActivity app = AppActivity.m_app;
		final ProgressDialog progress = new ProgressDialog(app);
		progress.setTitle("正在下载更新");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMax(100);
		progress.setCancelable(false);
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = new File(savePath);
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
					// This is -1 when the server sends no length, and then percent below stays 0
					// for the whole download.
					final long total = conn.getContentLength();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						long done = 0;
						int n;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							// For example, 4096 of 8192 bytes gives 4096*100/8192 = 50. done is a
							// long, so done*100 stays exact for large files.
							final int percent = total > 0 ? (int) (done * 100 / total) : 0;
							app.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress.setProgress(percent);
								}
							});
						}
					} finally {
						conn.disconnect();
					}
					// This runs only after the try-with-resources has closed the file, so the
					// installer receives the complete file.
					app.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							app.addLuaNotify(nLuaListener, "successed");
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							app.startActivity(intent);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					app.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							createUpdateMsg("下载失败，请检查网络后重试", nLuaListener).show();
						}
					});
				}
			}
		}).start();
	}
}

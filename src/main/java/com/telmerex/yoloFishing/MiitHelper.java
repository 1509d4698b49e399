/*
 * Reports the system ANDROID_ID through the AppIdsUpdater callback, synchronously on the caller's
 * thread, with suc false when the id is null or empty.
 */
package com.telmerex.yoloFishing;

import android.content.Context;
import android.provider.Settings;

//移动安全联盟的OAID库不可得，用系统的匿名设备标识
public class MiitHelper {

	public interface AppIdsUpdater {
		void OnIdsAvailed(boolean suc, String OAID);
	}

	public void getDeviceIds(Context context, AppIdsUpdater updater) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		updater.OnIdsAvailed(id != null && !id.equals(""), id);
	}
}

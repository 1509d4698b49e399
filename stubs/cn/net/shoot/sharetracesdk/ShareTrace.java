/*
 * Stand-in for the ShareTrace install attribution SDK (its service is not reachable here).
 * The install answer carries the params held by the system property "sharetrace.params"
 * (a query such as "code=123", what the service would have matched to this install);
 * a wake-up carries the query of the intent's data URI.
 */
package cn.net.shoot.sharetracesdk;

import android.content.Context;
import android.content.Intent;

public class ShareTrace {

	public static void init(Context context) {
	}

	public static void getInstallTrace(ShareTraceInstallListener listener) {
		String params = System.getProperty("sharetrace.params");
		if (params == null) {
			listener.onError(-1, "no install params");
		} else {
			listener.onInstall(new AppData(params));
		}
	}

	public static boolean getWakeUpTrace(Intent intent, ShareTraceWakeUpListener listener) {
		if (intent == null || intent.getData() == null) {
			return false;
		}
		listener.onWakeUp(new AppData(intent.getData().getEncodedQuery()));
		return true;
	}
}

/* Stand-in for ShareTrace's wake-up listener. */
package cn.net.shoot.sharetracesdk;

public interface ShareTraceWakeUpListener {
	void onWakeUp(AppData appData);
}

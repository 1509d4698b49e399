/*
 * Shares a web page to WeChat friends through ShareSDK. showShare reads title, text, url and image
 * from a JSON string, and the platform listener reports success, fail or cancel to
 * AppActivity.m_app.shareBack.
 */
package com.telmerex.yoloFishing;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class doThingBySharesdk {

	//分享到微信，结果经 AppActivity.shareBack 回到lua
	public void showShare(String shareJson) {
		try {
			JSONObject obj = new JSONObject(shareJson);
			Platform.ShareParams sp = new Platform.ShareParams();
			// optString never throws for missing keys, so only malformed JSON reaches the catch.
			sp.setTitle(obj.optString("title"));
			sp.setText(obj.optString("text"));
			sp.setUrl(obj.optString("url"));
			sp.setImageUrl(obj.optString("image"));
			sp.setShareType(Platform.SHARE_WEBPAGE);
			// ShareSDK is initialised with the activity on every share, before the platform is
			// looked up.
			ShareSDK.initSDK(AppActivity.m_app);
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					AppActivity.m_app.shareBack("success");
				}

				@Override
				public void onError(Platform platform, int action, Throwable t) {
					AppActivity.m_app.shareBack("fail");
				}

				@Override
				public void onCancel(Platform platform, int action) {
					AppActivity.m_app.shareBack("cancel");
				}
			});
			wechat.share(sp);
		} catch (JSONException e) {
			// On malformed JSON nothing is shared and shareBack is never called, so the caller
			// gets no result.
			e.printStackTrace();
		}
	}
}

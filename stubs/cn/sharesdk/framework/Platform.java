/*
 * Stand-in for a ShareSDK platform: share() reports to the listener, with what was shared;
 * authorize() is refused, as no account can sign in here.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private final String mName;
	private PlatformActionListener mListener;

	public Platform(String name) {
		mName = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		System.out.println("ShareSDK " + mName + " shares " + params);
		mListener.onComplete(this, ACTION_SHARE, params);
	}

	public void authorize() {
		mListener.onError(this, ACTION_AUTHORIZING, new Throwable(mName + ": no account can sign in here"));
	}

	public static class ShareParams extends HashMap<String, Object> {
		public void setTitle(String title) {
			put("title", title);
		}

		public void setText(String text) {
			put("text", text);
		}

		public void setUrl(String url) {
			put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			put("shareType", shareType);
		}
	}
}

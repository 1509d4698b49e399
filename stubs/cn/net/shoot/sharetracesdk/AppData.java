/*
 * Stand-in for ShareTrace's answer: the params of a query, as a JSON object.
 */
package cn.net.shoot.sharetracesdk;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData {
	private final JSONObject params = new JSONObject();

	AppData(String query) {
		Uri uri = Uri.parse("?" + (query == null ? "" : query));
		try {
			for (String name : uri.getQueryParameterNames()) {
				params.put(name, uri.getQueryParameter(name));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getParamsData() {
		return params.toString();
	}

	@Override
	public String toString() {
		return params.toString();
	}
}

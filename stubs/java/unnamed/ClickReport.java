package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad library's click report.
 */
public class ClickReport {

	/**
	 * The postback that a page sends as JSON: {"clickId": "...", "url": "..."}.
	 */
	public static class PostbackInfo {
		public String clickId;
		public String url;

		/**
		 * null when the data is not a JSON object.
		 */
		public static PostbackInfo parse(String data) {
			try {
				JSONObject json = new JSONObject(data);
				PostbackInfo info = new PostbackInfo();
				info.clickId = json.optString("clickId");
				info.url = json.optString("url");
				return info;
			} catch (JSONException | NullPointerException e) {
				Logger.error("Can't parse the postback: " + data);
				return null;
			}
		}

		/**
		 * A click id and an http(s) URL to open.
		 */
		public static boolean isValid(PostbackInfo info) {
			return info != null && !TextUtils.isEmpty(info.clickId)
					&& info.url != null && info.url.matches("(?i)https?://.+");
		}
	}
}

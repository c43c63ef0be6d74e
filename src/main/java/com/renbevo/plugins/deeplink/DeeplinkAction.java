package com.renbevo.plugins.deeplink;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link that reached the game, with the type it came as ("native", "facebookDeferred"), waiting
 * until the game reports it consumed.
 */
public class DeeplinkAction {

	private final Uri uri;
	private final String type;
	/**
	 * Starts unprocessed; only setProcessed changes it.
	 */
	private boolean processed = false;

	public DeeplinkAction(Uri uri, String type) {
		this.uri = uri;
		this.type = type;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	/**
	 * The type and the URL as a JSON object; the URL is "" when the link had no data.
	 */
	public String getAsJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			// A null value would make JSONObject drop the key, so "" keeps "url" always present as
			// a string.
			json.put("url", uri == null ? "" : uri.toString());
		} catch (JSONException e) {
			// put only throws for non-finite numbers
		}
		return json.toString();
	}

	@Override
	public String toString() {
		return "DeeplinkAction[type=" + type + ", url=" + uri + ", processed=" + processed + "]";
	}
}

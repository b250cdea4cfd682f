package jp.co.bririnix.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStringReader {
	private JSONObject json = null;

	/**
	 * Returns "" when jsonObject is null or getString throws, such as for a missing key.
	 */
	private static String getStringFrom(JSONObject jsonObject, String key) {
		String ret = "";
		if (jsonObject != null) {
			try {
				ret = jsonObject.getString(key);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	private boolean parseJson(String jsonText) {
		boolean ret = true;
		try {
			if (json != null) {
				json = null;
			}
			// If parsing fails, json stays null, so getValue returns "" for every key.
			json = new JSONObject(jsonText);
		} catch (JSONException e) {
			ret = false;
		}
		return ret;
	}

	public JsonStringReader() {
		super();
	}

	public JsonStringReader(String jsonText) {
		super();
		parseJson(jsonText);
	}

	public final String getValue(String key) {
		return JsonStringReader.getStringFrom(this.json, key);
	}
}

package jp.co.bririnix.json;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonStringReader {
	private JSONObject json = null;

	/**
	 * Returns "" when obj is null or getString throws, such as for a missing key.
	 */
	private static String getStringFrom(JSONObject obj, String param) {
		String ret = "";
		if (obj != null) {
			try {
				ret = obj.getString(param);
			} catch (JSONException e) {
			}
		}
		return ret;
	}

	private boolean parseJson(String arg) {
		boolean ret = true;
		try {
			if (json != null) {
				json = null;
			}
			// If parsing fails, json stays null, so getValue returns "" for every key.
			json = new JSONObject(arg);
		} catch (JSONException e) {
			ret = false;
		}
		return ret;
	}

	public JsonStringReader() {
		super();
	}

	public JsonStringReader(String arg) {
		super();
		parseJson(arg);
	}

	public final String getValue(String arg) {
		return JsonStringReader.getStringFrom(this.json, arg);
	}
}

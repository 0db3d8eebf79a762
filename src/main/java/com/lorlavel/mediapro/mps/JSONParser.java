package com.lorlavel.mediapro.mps;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads JSON text from the bundled assets or from a URL.
 */
public class JSONParser {

	/**
	 * Returns null when the asset is missing or is not a JSON object.
	 */
	public JSONObject getJSONObject(String assetName, Context context) {
		try {
			return new JSONObject(readAll(context.getAssets().open(assetName)));
		} catch (IOException | JSONException e) {
			Log.e("JSONParser", "Cannot read " + assetName, e);
			return null;
		}
	}

	/**
	 * Returns the body of the response, or an empty string when the download fails, which the
	 * callers' JSON parsing then rejects with a JSONException.
	 */
	public String getJSONFromUrl(String url) {
		try {
			return readAll(new URL(url).openStream());
		} catch (IOException e) {
			Log.e("JSONParser", "Cannot download " + url, e);
			return "";
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	static String readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}

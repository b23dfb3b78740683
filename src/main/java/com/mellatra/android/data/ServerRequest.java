/*
 * Turns a server call into an HTTP POST. The name, value pairs become a URL-encoded form body, and
 * the action name is appended to the server_url resource to form the address. The body of a 200
 * reply is read as UTF-8 and parsed by Gson into the requested model. I/O failures become
 * ConnectivityException; a non-200 status, a null parse or malformed JSON become DataException.
 */
package com.mellatra.android.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mellatra.android.R;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts one call to the app's server as a form and reads its JSON reply into a model. The server's
 * address is the server_url string resource.
 */
final class ServerRequest {

	/**
	 * params are name, value pairs. A null value is sent as an empty string.
	 */
	static <T> T post(Context context, String action, Class<T> model, Object... params)
			throws ConnectivityException, DataException {
		StringBuilder form = new StringBuilder();
		String reply;
		try {
			// Pairs are read two at a time, so params must hold an even count. Names go out as
			// given, while values are encoded: "a b" becomes "a+b".
			for (int i = 0; i < params.length; i += 2) {
				if (i > 0)
					form.append('&');
				form.append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : String.valueOf(params[i + 1]), "UTF-8"));
			}
			URL url = new URL(context.getString(R.string.server_url) + action);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			// DataException is not an IOException, so this one passes the catch below untouched
			// and is not turned into a ConnectivityException.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new DataException(action + " answered HTTP " + connection.getResponseCode(), null);
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					bytes.write(buffer, 0, n);
				reply = bytes.toString("UTF-8");
			}
		} catch (IOException e) {
			throw new ConnectivityException(e);
		}
		try {
			T result = new Gson().fromJson(reply, model);
			// Gson yields null for an empty reply, and that case is reported as a DataException
			// rather than returned.
			if (result == null)
				throw new DataException(action + " answered nothing", null);
			return result;
		} catch (JsonSyntaxException e) {
			throw new DataException(action + " answered what is not a " + model.getSimpleName(), e);
		}
	}
}

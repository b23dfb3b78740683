package com.mellatra.android.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Caches one object per class as JSON in the app's private files.
 */
public class GsonHelper {

	public static void storeObject(Context context, Object object) throws IOException {
		try (OutputStream out = context.openFileOutput(fileName(object.getClass()), Context.MODE_PRIVATE)) {
			out.write(new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A class that was never stored throws FileNotFoundException, an IOException.
	 */
	public static Object getCachedObject(Context context, Class<?> type) throws IOException {
		try (Reader in = new InputStreamReader(context.openFileInput(fileName(type)), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, type);
		}
	}

	private static String fileName(Class<?> type) {
		return type.getName() + ".json";
	}
}

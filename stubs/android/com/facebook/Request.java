// Stand-in for the Facebook SDK's Request: the Graph API's /me of the account signed in on this
// device (device.DeviceAccount), with the fields asked for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import device.DeviceAccount;

public class Request {

	public interface Callback {
		public void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, String graphPath, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Answers on the main thread's next turn, as Graph answers later. Only /me of an open session,
	 * with an account still signed in on the device then, has properties; any other request fails,
	 * and its response carries no graph object.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DeviceAccount account = DeviceAccount.signedIn;
				if (!"/me".equals(graphPath) || !session.isOpened() || account == null) {
					callback.onCompleted(new Response(null));
					return;
				}
				Map<String, Object> properties = new HashMap<String, Object>();
				List<String> asked = Arrays.asList(parameters.getString("fields", "id,name").split(","));
				properties.put("id", account.id);
				put(properties, asked, "name", account.name);
				put(properties, asked, "email", account.email);
				put(properties, asked, "gender", account.gender);
				if (account.birthday != null) {
					// Graph gives the birthday as MM/dd/yyyy.
					String[] ymd = account.birthday.split("-");
					put(properties, asked, "birthday", ymd[1] + "/" + ymd[2] + "/" + ymd[0]);
				}
				put(properties, asked, "picture", account.pictureUrl);
				callback.onCompleted(new Response(new GraphObject(properties)));
			}
		});
	}

	private static void put(Map<String, Object> properties, List<String> asked, String field, Object value) {
		if (asked.contains(field) && value != null)
			properties.put(field, value);
	}
}

// Stand-in for the Facebook SDK's Session, a sign-in service: the session opens when an account is
// signed in on this device (device.DeviceAccount), and fails to open otherwise.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import device.DeviceAccount;

public class Session {

	public interface StatusCallback {
		public void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	/**
	 * Answers on the main thread's next turn, as the login screen would.
	 */
	public void openForRead(final OpenRequest openRequest) {
		state = SessionState.OPENING;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				state = DeviceAccount.signedIn != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
				openRequest.callback.call(Session.this, state,
						isOpened() ? null : new Exception("No account is signed in on this device"));
			}
		});
	}

	/**
	 * The stand-in's login answers without a screen, so no result comes back for it.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}

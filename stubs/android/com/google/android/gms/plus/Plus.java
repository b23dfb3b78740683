// Stand-in for Google Play services' Plus API: the person and account name of the account signed
// in on this device (device.DeviceAccount).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import device.DeviceAccount;

public final class Plus {

	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class People {
		/**
		 * Null unless the client is connected to an account.
		 */
		public Person getCurrentPerson(GoogleApiClient client) {
			DeviceAccount account = DeviceAccount.signedIn;
			if (!client.isConnected() || account == null)
				return null;
			// Google gives the picture with a trailing size parameter.
			return new Person(account.id, account.name, account.birthday, "female".equals(account.gender) ? 1 : 0,
					account.pictureUrl + "?sz=50");
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			DeviceAccount account = DeviceAccount.signedIn;
			return client.isConnected() && account != null ? account.email : null;
		}
	}
}

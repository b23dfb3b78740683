// Stand-in: the account signed in on this device, the one place the Google and Facebook sign-in
// stand-ins read it from. A run or a test sets it; with none, sign-in fails.
package device;

public class DeviceAccount {

	public static DeviceAccount signedIn;

	public final String id;
	public final String name;
	public final String email;
	/** yyyy-MM-dd */
	public final String birthday;
	/** "male" or "female" */
	public final String gender;
	public final String pictureUrl;

	public DeviceAccount(String id, String name, String email, String birthday, String gender, String pictureUrl) {
		this.id = id;
		this.name = name;
		this.email = email;
		this.birthday = birthday;
		this.gender = gender;
		this.pictureUrl = pictureUrl;
	}
}

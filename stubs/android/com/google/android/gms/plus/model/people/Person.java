// Stand-in for Google Play services' Person of the Plus API.
package com.google.android.gms.plus.model.people;

/**
 * The library's Person is an interface; this stub is a class built by its constructor.
 */
public class Person {

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final String displayName;
	private final String birthday;
	private final int gender;
	private final Image image;

	/**
	 * gender is 0 for male and 1 for female.
	 */
	public Person(String id, String displayName, String birthday, int gender, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.birthday = birthday;
		this.gender = gender;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getBirthday() {
		return birthday;
	}

	public int getGender() {
		return gender;
	}

	public Image getImage() {
		return image;
	}
}

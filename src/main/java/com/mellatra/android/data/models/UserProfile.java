/*
 * Holds a status, a message and a user's uid and name.
 */
package com.mellatra.android.data.models;

public class UserProfile {
    public int status;
    public String message;
    public UserProfileData data;

    public class UserProfileData {
        public int uid;
        public String name;
    }
}

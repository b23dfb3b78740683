/*
 * Holds a status, a message, plus a registration id and a country id.
 */
package com.mellatra.android.data.models;

public class UserRegistration {
    public int status;
    public String message;
    public UserRegistrationData data;

    public class UserRegistrationData {
        public int reg_id;
        public int country_id;
    }
}

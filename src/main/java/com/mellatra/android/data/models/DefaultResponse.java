/*
 * Holds only an integer status and a message, with no payload.
 */
package com.mellatra.android.data.models;

public class DefaultResponse {
    public int status;
    public String message;
}

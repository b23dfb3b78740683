/*
 * Carries a status, a message and a single integer push status value.
 */
package com.mellatra.android.data.models;

public class PushStatus {
    public int status;
    public String message;
    public PushStatusData data;

    public class PushStatusData {
        public int push_status;
    }
}

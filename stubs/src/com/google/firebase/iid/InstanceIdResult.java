package com.google.firebase.iid;

/**
 * Stand-in for the result of FirebaseInstanceId.getInstanceId(): the token.
 */
public interface InstanceIdResult {
    String getToken();
}

/*
 * Callback that receives whether a PermissionRequest ended with its permissions granted.
 */
package com.belvalin.permission;

public interface PermissionGrantListener {
    void onGrantResult(boolean allow);
}

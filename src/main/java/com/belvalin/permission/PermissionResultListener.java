/*
 * Callback for raw permission results: the request code, the permissions asked for and a grant
 * code for each.
 */
package com.belvalin.permission;

public interface PermissionResultListener {
    void onRequestResult(int requestCode, String[] permissions, int[] grantResults);
}

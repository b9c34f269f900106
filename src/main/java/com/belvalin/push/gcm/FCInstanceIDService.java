package com.belvalin.push.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Token uploads happen in FCMessagingService.onNewToken, so this callback does nothing.
 */
public class FCInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. The token is not handled here.
     */
    @Override
    public void onTokenRefresh() {
    }

}

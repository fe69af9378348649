// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context given at start-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            // The SDK throws its FacebookSdkNotInitializedException subclass here.
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        }
        return applicationContext;
    }
}

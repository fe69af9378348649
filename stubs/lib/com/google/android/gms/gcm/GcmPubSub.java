// Stand-in for Google Play services' GcmPubSub: checks the token and the topic name
// ("/topics/" + 1..900 of [a-zA-Z0-9-_.~%]) as the real one does, and records each subscription
// on the device (shared preferences "gcm_pubsub", key = topic, value = token) instead of sending
// it to Google.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {

    private final SharedPreferences subscriptions;

    private GcmPubSub(Context context) {
        subscriptions = context.getApplicationContext().getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context);
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        if (registrationToken == null || registrationToken.length() == 0) {
            throw new IllegalArgumentException("Invalid appInstanceToken: " + registrationToken);
        }
        if (topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        // The subscription is only stored on the device; the real GcmPubSub registers the topic
        // with the GCM servers and throws IOException when that fails.
        subscriptions.edit().putString(topic, registrationToken).commit();
    }
}

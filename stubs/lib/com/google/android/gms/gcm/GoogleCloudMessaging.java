// Stand-in for Google Play services' GoogleCloudMessaging: only the Instance ID scope name that
// InstanceID.getToken takes for GCM tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

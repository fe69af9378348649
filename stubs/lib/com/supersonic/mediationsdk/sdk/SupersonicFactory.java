// Stand-in for the Supersonic mediation SDK's SupersonicFactory: the one Supersonic instance.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {

    private static Supersonic instance;

    public static synchronized Supersonic getInstance() {
        if (instance == null) {
            instance = new Supersonic();
        }
        return instance;
    }
}

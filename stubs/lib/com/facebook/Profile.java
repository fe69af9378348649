// Stand-in for the Facebook SDK's Profile: the current user's id and name, set by a test with
// Profile.setCurrentProfile(new Profile(id, name)); LoginManager.logOut() clears it.
package com.facebook;

public final class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        // Only kept in memory here; the Facebook SDK also caches the profile and notifies
        // ProfileTracker listeners.
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * An activity with no layout that finishes inside onCreate, so bringing it up returns the app to
 * the front without showing anything.
 */
package com.torvozo.apptracking;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by AppTracker right after the tracking link has been opened, so the user comes back from
 * the browser; it closes itself at once.
 */
public class AppTrackingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

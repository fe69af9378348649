// Stand-in for Google Play services' SignInButton: a frame holding a plain "Sign in" button.
package com.google.android.gms.common;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout {

    public SignInButton(Context context) {
        super(context);
        Button button = new Button(context);
        // A plain button; the real SignInButton also has Google styling with setSize and
        // setColorScheme.
        button.setText("Sign in");
        addView(button);
    }
}

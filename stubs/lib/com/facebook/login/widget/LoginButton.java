// Stand-in for the Facebook SDK's LoginButton: a button that, when clicked, logs in through
// LoginManager with the read permissions set on it (see LoginManager for how the result arrives).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always starts a login, even with a current token; the SDK's button offers to log
                // out instead when someone is logged in.
                LoginManager.getInstance().logInWithReadPermissions((Activity) getContext(), readPermissions);
            }
        });
    }

    public int getRequestCode() {
        return CallbackManager.LOGIN_REQUEST_CODE;
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }
}

/*
 * Inflates the login layout into a LinearLayout and wires the back, lost-password and OK controls.
 * The typed email and password go to a LoginListener only after the empty-field checks pass; a
 * failed check shows an alert instead. Touches on the layout hide the soft keyboard, and the
 * setters let the owner prefill the email field or move focus to the password field after
 * construction.
 */
package net.dalnebex.havana.ui.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.android.common.util.DialogUtils;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.view.TopView;

public class LoginView extends LinearLayout {

    Context context;
    LoginListener listener;

    EditText emailField;
    EditText passwordField;

    /**
     * Everything is built in the constructor, so the fields are ready for the setters as soon as
     * it returns.
     */
    public LoginView(Context context, LoginListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    private void initViews() {

        // The layout is inflated without a parent and then added as this view's only child, so the
        // findViewById calls below search that child.
        View view = inflate(context, R.layout.activity_login, null);
        addView(view);

        ((TopView)findViewById(R.id.topview)).setTitle(getContext().getString(R.string.login_text));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(new View.OnClickListener() {
            // Closes the keyboard using the password field's window token before finishing. The
            // context must be an Activity for the cast to succeed.
            @Override
            public void onClick(View view) {
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                ((Activity)context).finish();
            }
        });

        emailField = (EditText) findViewById(R.id.email_header);
        passwordField = (EditText) findViewById(R.id.password);
        TextView lostPasswordButton = (TextView) findViewById(R.id.lost_passwd);
        Button ok = (Button) findViewById(R.id.ok);

        lostPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lost-password path needs only a non-empty email; the password field is not
                // checked.
                if (validateEmail(emailField.getText().toString(), emailField.getText().toString())) {
                    listener.onLostPassword(emailField.getText().toString());
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateLogin(emailField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString())) {
                    listener.onLogin(emailField.getText().toString(), passwordField.getText().toString());
                }
            }
        });
    }

    /**
     * Shows an alert and returns false on the first null or empty argument. The callers pass the
     * email text as both arguments.
     */
    private boolean validateEmail(String email, String cemail) {
        if (email == null || email.length() <= 0) {
            DialogUtils.showAlert(context, getContext().getString(R.string.please_input_email_desc));
            return false;
        }
        if (cemail == null || cemail.length() <= 0) {
            DialogUtils.showAlert(context, getContext().getString(R.string.please_input_email_desc));
            return false;
        }
        return true;
    }

    /**
     * The checks run in the order email, confirmation, password, so each tap shows at most one
     * alert, naming the first missing value.
     */
    private boolean validateLogin(String email, String cemail, String password) {
        if (email == null || email.length() <= 0) {
            DialogUtils.showAlert(context, getContext().getString(R.string.please_input_email_desc));
            return false;
        }
        if (cemail == null || cemail.length() <= 0) {
            DialogUtils.showAlert(context, getContext().getString(R.string.please_input_email_desc));
            return false;
        }
        if (password == null || password.length() <= 0) {
            DialogUtils.showAlert(context, getContext().getString(R.string.please_input_password_desc));
            return false;
        }
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindowToken(), 0);
        return super.onTouchEvent(event);
    }

    public void setEmail(String text) {
        // Null or empty text leaves the current field content as it is.
        if (!TextUtils.isEmpty(text)) {
            emailField.setText(text);
        }
    }

    public void setIdExist(boolean idExist) {
        if (idExist) {
            passwordField.requestFocus();
        }
    }

    /**
     * Unlike setEmail, this overwrites the email field even when pathId is null or empty.
     */
    public void setJoinPathId(String pathId) {
        emailField.setText(pathId);
    }

    public static interface LoginListener {

        public void onLogin(String email, String password);

        public void onLostPassword(String email);
    }
}

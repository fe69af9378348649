/*
 * Shows a popup of reward points passed as the string extras SIGNUP_POINT and MGM_POINT. Each
 * extra that is present fills its row and the others are hidden; the cause label and total are
 * built from the ones present. The OK button only closes the activity.
 */
package net.dalnebex.havana.ui.home;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adplus.celengan.R;

public class RewardPointPopupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward_point_popup);
        View mgmPointLayout = findViewById(R.id.reward_mgm_point_layout);
        View signupPointLayout = findViewById(R.id.reward_signup_point_layout);
        TextView mgmPointText = (TextView) findViewById(R.id.reward_mgm_point_text);
        TextView signupPointText = (TextView) findViewById(R.id.reward_signup_point_text);
        TextView causeText = (TextView) findViewById(R.id.reward_cause_text);
        TextView totalPointText = (TextView) findViewById(R.id.reward_total_point);

        int totalPoint = 0;
        boolean hasSignupPoint = false;
        boolean hasMgmPoint = false;

        // A null or empty extra hides the whole row. A present one must be a decimal integer,
        // because Integer.parseInt is applied to it below.
        String signupPoint = getIntent().getStringExtra("SIGNUP_POINT");
        if (signupPoint != null && signupPoint.length() > 0) {
            signupPointText.setText("+" + signupPoint + " " +  getString(R.string.point_unit));
            signupPointText.setVisibility(View.VISIBLE);
            hasSignupPoint = true;
        } else {
            signupPointLayout.setVisibility(View.GONE);
        }

        String mgmPoint = getIntent().getStringExtra("MGM_POINT");
        if (mgmPoint != null && mgmPoint.length() > 0) {
            mgmPointText.setText("+" + mgmPoint + " " + getString(R.string.point_unit));
            mgmPointText.setVisibility(View.VISIBLE);
            hasMgmPoint = true;
        } else {
            mgmPointLayout.setVisibility(View.GONE);
        }

        // The label joins the present causes with " & ". For example, SIGNUP_POINT "100" and
        // MGM_POINT "50" give the sign-in & invitation label and a total of +150. With neither
        // present, the label is empty and the total shows +0.
        String causeLabel = "";
        if (hasSignupPoint) {
            causeLabel += getString(R.string.reward_point_popup_sign_in);
            totalPoint += Integer.parseInt(signupPoint);
            if (hasMgmPoint) {
                causeLabel += " & " + getString(R.string.reward_point_popup_friends_invitation);
                totalPoint += Integer.parseInt(mgmPoint);
            }
        } else {
            if (hasMgmPoint) {
                causeLabel += getString(R.string.reward_point_popup_friends_invitation);
                totalPoint += Integer.parseInt(mgmPoint);
            }
        }

        causeText.setText(causeLabel);
        totalPointText.setText("+" + totalPoint + " " + getString(R.string.point_unit));


        View okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}

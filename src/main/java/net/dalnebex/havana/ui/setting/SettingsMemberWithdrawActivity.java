/*
 * Membership withdrawal screen. The delete button requires the agreement checkbox, maps the
 * checked radio button to a WithdrawReason, and asks for confirmation. On yes, a SignoutRequest is
 * sent with the user code, the stored password, a timestamp-based hash and the reason's enum name.
 * On success the local account data is wiped and HomeActivity is brought to the front with an EXIT
 * extra.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Random;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdpocketApp;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.SignoutRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.user.UserPrefs;
import com.core.android.common.util.DialogUtils;

public class SettingsMemberWithdrawActivity extends BaseActivity {
	CheckBox agreeCheckBox;
	RadioGroup reasonGroup;

	/**
	 * The reason is sent as the constant's name, for example TOO_MUCH_DATA. UNDEFINED is the
	 * starting value when no radio button has been chosen.
	 */
	enum WithdrawReason {UNDEFINED, FREQUENT_ERRORS, TOO_MUCH_DATA, TOO_LITTLE_POINTS, BAD_LOCKSCREEN_EXPERIENCE, UNABLE_TO_CUSTOMIZE_LOCKSCREEN_IMAGES, PRIVACY_CONCERNS, OTHERS };
	
	WithdrawReason selectedReason = WithdrawReason.UNDEFINED;;

	/**
	 * Runs the base handling first. It then clears the stored password and email, the user code,
	 * UserPrefs and the cached ad items, and sets the auth state to 2. Every request this screen
	 * sends is a SignoutRequest, so the request type is not checked.
	 */
	@Override
	public void onSuccess(RequestBase request, String response) {
		super.onSuccess(request, response);
		Toast.makeText(SettingsMemberWithdrawActivity.this, R.string.resign_done_desc, Toast.LENGTH_SHORT).show();
        SharedPreferences settings = getSharedPreferences(AppPrefs.prefsName, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("PASSWORD", "");
	    editor.putString("EMAIL", "");
	    AppPrefs.setUserCd(this, "");
	    editor.commit();
	    UserPrefs.getInstance().clear(SettingsMemberWithdrawActivity.this);
	    AdItemManager.getInstance(this).clearAdItems();
        AdpocketApp.setAuthState(2);
        Intent homeIntent = new Intent(SettingsMemberWithdrawActivity.this, HomeActivity.class);
		homeIntent.putExtra("EXIT", true);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity in the
        // task, this screen included, and the intent with its EXIT extra reaches that
        // HomeActivity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent );
        
	}
	@Override
	public void onFailure(int code, String message) {
		super.onFailure(code, message);
	}

	/**
	 * Builds a yes/cancel dialog. Only the positive button builds and sends the request, so
	 * cancelling leaves the account and selectedReason untouched.
	 */
	public void confirmWithdraw() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    	DialogStyler.applyButtonStyle(builder);
    	builder.content(R.string.question_confirm_resign_desc);
		builder.positiveText(R.string.yes_text);
    	builder.onPositive(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            	materialDialog.dismiss();
            	// go member withdraw request
            	SignoutRequest req = new SignoutRequest();
        		req.setId(getUserCd());
        		req.setPwd(getPassword());
				String nowTime = HavanaUtils.getUtcTimestamp(SettingsMemberWithdrawActivity.this);

				Random random = new Random();
        		req.setUdid(AppPrefs.getAdCode(getApplicationContext()));
        		req.setTimestamp(nowTime);
        		req.setAdCd("" + random.nextInt(100000)); // rand
        		req.setActionTypeCd("" + random.nextInt(8)); // randnumber
        		// adCd is random in 0 to 99999 and actionTypeCd in 0 to 7, both as decimal
        		// strings. The hash uses the timestamp set a few lines above.
        		req.setHash(HavanaUtils.buildSecureToken(req.getTimestamp()));
        		req.setDetail(selectedReason.toString()); // reason

    	        apiRequester.setUrlAndPost(req.getUrl(), true);
    	        apiRequester.send(req);
    	        showLoading("loading");
            }
        });
    	builder.negativeText(R.string.cancel);
    	builder.onNegative(new MaterialDialog.SingleButtonCallback()
        {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            	materialDialog.dismiss();
            }
        });
    	builder.build().show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_member_withdraw);
		
		((TopView)findViewById(R.id.topview)).setTitle(
				getString(R.string.member_withdraw_text));
		((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
		
		agreeCheckBox = (CheckBox) findViewById(R.id.checkBox_member_withdraw_agree);
		
		reasonGroup = (RadioGroup) findViewById(R.id.radioGroup_member_withdraw);
		
		findViewById(R.id.member_withdraw_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!agreeCheckBox.isChecked()) {
					DialogUtils.showAlert(SettingsMemberWithdrawActivity.this, getString(R.string.member_withdraw_agree_checkbox));
				} else {

					// An unchecked group, or an id not listed, matches no case and leaves
					// selectedReason as it was. That is UNDEFINED on the first attempt, or the
					// reason picked on an earlier press.
					switch(reasonGroup.getCheckedRadioButtonId()) {
					case R.id.radio_member_withdraw_frequent_errors:
						selectedReason = WithdrawReason.FREQUENT_ERRORS;
						break;
					case R.id.radio_member_withdraw_too_much_data:
						selectedReason = WithdrawReason.TOO_MUCH_DATA;
						break;
					case R.id.radio_member_withdraw_too_little_points:
						selectedReason = WithdrawReason.TOO_LITTLE_POINTS;
						break;
					case R.id.radio_member_withdraw_bad_lockscreen_experience:
						selectedReason = WithdrawReason.BAD_LOCKSCREEN_EXPERIENCE;
						break;
					case R.id.radio_member_withdraw_unable_to_customize_lockscreen_images:
						selectedReason = WithdrawReason.UNABLE_TO_CUSTOMIZE_LOCKSCREEN_IMAGES;
						break;
					case R.id.radio_member_withdraw_privacy_concerns:
						selectedReason = WithdrawReason.PRIVACY_CONCERNS;
						break;
					case R.id.radio_member_withdraw_others:
						selectedReason = WithdrawReason.OTHERS;
						break;
					}
					confirmWithdraw();
				}


			}
		});
	}
}

/*
 * Lets a signed-in user change their password. The button runs validateInputs, and only if it
 * passes does changePassword send a ChangePasswordRequest carrying SHA-256 hex digests of the old
 * and new passwords. The plain new password is kept in a field between the request and the reply,
 * because onSuccess needs it to store the new digest locally before closing the screen.
 */
package net.dalnebex.havana.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.core.android.common.util.DialogUtils;

import java.util.Random;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.user.UserPrefs;
import net.dalnebex.havanacore.request.ChangePasswordRequest;
import net.dalnebex.havanacore.request.RequestBase;

public class SettingsChangePasswordActivity extends BaseActivity
{
	EditText currentPasswordField;
	EditText newPasswordField;
	EditText newPasswordConfirmField;
	private String newPassword;

	/**
	 * Checks in a fixed order and alerts on the first failure only: current password non-empty,
	 * new password at least 6 characters, confirmation non-empty, then new equals confirmation.
	 * For example, a new password "abc12" (5 characters) stops at the minimum-length alert even if
	 * the confirmation is empty. Returns true only when all four pass.
	 */
	private boolean validateInputs(EditText currentField, EditText newField, EditText confirmField)
	{
		if (currentField!=null && currentField.getText().length()>0){
			if (newField!=null && newField.length() >= 6) {
				if (confirmField!=null && confirmField.length()>0) {
					if (!newField.getText().toString().equals(confirmField.getText().toString())) {
						DialogUtils.showAlert(SettingsChangePasswordActivity.this, getString(R.string.password_not_match_desc));
					} else {
						return true;
					}
				} else {
					DialogUtils.showAlert(SettingsChangePasswordActivity.this, getString(R.string.please_input_password_confirm_desc));
				}
			} else {
				DialogUtils.showAlert(SettingsChangePasswordActivity.this, getString(R.string.please_input_password_minimum_length));
			}
		} else {
			DialogUtils.showAlert(SettingsChangePasswordActivity.this, getString(R.string.please_input_password_desc));
		}
		return false;
	}

	@Override
	public void onSuccess(RequestBase req, String response) {
		hideLoading();
        if (req instanceof ChangePasswordRequest) {
        	// The new digest goes both to the preferences file under PASSWORD and to UserPrefs.
        	// This reply handler is the only place in this screen that writes them, so nothing
        	// local changes unless the server accepted the request.
        	SharedPreferences settings = getSharedPreferences(AppPrefs.prefsName, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("PASSWORD", AppPrefs.sha256Hex(newPassword));
			editor.commit();
			UserPrefs.getInstance().setPassword(this, AppPrefs.sha256Hex(newPassword));
        	Toast.makeText(SettingsChangePasswordActivity.this, R.string.password_changed_desc, Toast.LENGTH_SHORT).show();
        	finish();
        }
	}

	
	public void changePassword(String oldPassword, String newPassword) {
		this.newPassword = newPassword;
		
		ChangePasswordRequest req = new ChangePasswordRequest();
		req.setId(getUserCd());
		req.setOldPwd(AppPrefs.sha256Hex(oldPassword));
		// The confirm field carries the new password's digest again, since validateInputs has
		// already required the two entries to be equal.
		req.setNewPwd(AppPrefs.sha256Hex(newPassword));	
		req.setConfirm(AppPrefs.sha256Hex(newPassword));	
		
		String nowTime = HavanaUtils.getUtcTimestamp(this);
		Random random = new Random();
		req.setUdid(AppPrefs.getAdCode(this));
		req.setTimestamp(nowTime);
		// adCd is a random number from 0 to 99999 and actionTypeCd from 0 to 7, both sent as
		// decimal strings. The hash is built from the same timestamp set just above.
		req.setAdCd("" + random.nextInt(100000)); // rand
		req.setActionTypeCd("" + random.nextInt(8)); // randnumber
		req.setHash(HavanaUtils.buildSecureToken(req.getTimestamp()));

        apiRequester.setUrlAndPost(req.getUrl(), true);
        apiRequester.send(req);
        showLoading("loading");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_account_password);
		
		((TopView)findViewById(R.id.topview)).setTitle(
				getString(R.string.change_password_text));
		((TopView)findViewById(R.id.topview)).setBackBtnAction(null);
		
		
		
		Button btnChange = (Button) findViewById(R.id.change);
		
		currentPasswordField = (EditText) findViewById(R.id.current_password);
		newPasswordField = (EditText) findViewById(R.id.new_password);
		newPasswordConfirmField = (EditText) findViewById(R.id.new_password_confirm);
		
		
		btnChange.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (validateInputs(currentPasswordField, newPasswordField, newPasswordConfirmField)) {
					changePassword(currentPasswordField.getText().toString(), newPasswordField.getText().toString());
				}
			}
		});
	
	}
	

	

}

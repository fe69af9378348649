/*
 * Customer-support inquiry form. onCreate prefills the email from AppPrefs and immediately
 * requests the list of inquiry types; when that reply arrives, showInquiryTypes fills the spinner
 * and records the code of whichever type gets selected. Pressing OK validates the title and
 * content and sends a RequestInquiry with the email, selected type code, subject and body; its
 * success shows a toast and closes the screen. Both replies come through the one onSuccess, told
 * apart by request class.
 */
package net.dalnebex.havana.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.core.android.common.util.HavanaLog;

import java.util.ArrayList;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.InqueryTypeRequest;
import net.dalnebex.havanacore.request.RequestInquiry;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.InquiryType;
import net.dalnebex.havanacore.response.InquiryTypeListResponse;

public class SettingsCustomerServiceActivity extends BaseActivity {
	EditText emailHeaderField;
	EditText inquiryTitleField;
	EditText inquiryContentField;
	Spinner inquiryTypeSpinner;
	ArrayList<InquiryType> inquiryTypes;
	/**
	 * Code of the chosen inquiry type, set only by the spinner listener. It stays null until the
	 * spinner reports a selection, and whatever it holds is what submitInquiry sends.
	 */
	protected String selectedInquiryType;

	/**
	 * Shows each InquiryType by its name at text size 18. The closed spinner uses the layout
	 * passed to the constructor and its android.R.id.text1 view. Drop-down rows inflate
	 * inquiry_type_spinner_dropdown_item and fill its inquiry_type_item view. Recycled views are
	 * reused when given.
	 */
	private class InquiryTypeAdapter extends ArrayAdapter<InquiryType> {
		int layoutResource;
		public InquiryTypeAdapter(Context context, int resource, ArrayList<InquiryType> objects) {
			super(context, resource, objects);
			layoutResource = resource;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inquiry_type_spinner_dropdown_item, null);
			}

			InquiryType item = getItem(position);
			String itemString = item.getName();

			TextView tv = (TextView) convertView.findViewById(R.id.inquiry_type_item);
			tv.setTextSize(18);        	
			tv.setText(itemString);

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView==null){
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutResource, null);
			}

			InquiryType item = getItem(position);
			String itemString = item.getName();

			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setTextSize(18);
			tv.setText(itemString);

			return convertView;
		}


	}

	private void showInquiryTypes(InquiryTypeListResponse res) {
		// The response's list is kept in a field because the selection listener maps a spinner
		// position back to its code through it.
		inquiryTypes = res.getInquiryTypes();
		InquiryTypeAdapter inquiryTypeAdapter = new InquiryTypeAdapter(this, android.R.layout.simple_spinner_item, inquiryTypes);
		inquiryTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		inquiryTypeSpinner.setAdapter(inquiryTypeAdapter);
		inquiryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				HavanaLog.logErrorMsg("onItemSelected position = " + position);
				selectedInquiryType = inquiryTypes.get(position).getCode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				HavanaLog.logErrorMsg("onNothingSelected ");

			}
		});
	}

	private void submitInquiry() {
		if (validateInquiry()) {
			RequestInquiry req = new RequestInquiry();
			req.setUserCd(AppPrefs.getUserCd(getApplicationContext()));
			req.setEmail(emailHeaderField.getText().toString());
			req.setInquiryTypeCd(selectedInquiryType);
			req.setSubject(inquiryTitleField.getText().toString());
			req.setContent(inquiryContentField.getText().toString());

			apiRequester.setUrlAndPost(req.getUrl(), true);
			apiRequester.send(req);
			showLoading("loading");
		}
	}

	/**
	 * Content is checked before title, so when both are empty each gets an error mark, but focus
	 * goes to the title field, the last one assigned. The email field and inquiry type are not
	 * checked here.
	 */
	private boolean validateInquiry() {
		boolean cancel = false;

		String title = inquiryTitleField.getText().toString();
		String contents = inquiryContentField.getText().toString();

		View focusView = null;

		if (TextUtils.isEmpty(contents)) {
			inquiryContentField.setError(getString(R.string.error_field_required));
			focusView = inquiryContentField;
			cancel = true;
		}

		if (TextUtils.isEmpty(title)) {
			inquiryTitleField.setError(getString(R.string.error_field_required));
			focusView = inquiryTitleField;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		}

		return !cancel;
	}
	private void requestInquiryTypes() {
		InqueryTypeRequest req = new InqueryTypeRequest();
		apiRequester.setUrlAndPost(req.getUrl(), true);
		apiRequester.send(req);
		showLoading("loading");
	}
	@Override
	public void onSuccess(RequestBase req, String response) {
		hideLoading();
		// Dispatches on the request's class: the type-list reply populates the spinner, and an
		// inquiry reply means the submission was accepted.
		if (req instanceof InqueryTypeRequest) {
			InquiryTypeListResponse res = parseResponse(response, InquiryTypeListResponse.class);
			showInquiryTypes(res);
		} else if (req instanceof RequestInquiry) {
			Toast.makeText(this, getString(R.string.inquiry_registered_toast_text), Toast.LENGTH_SHORT).show();
			finish();
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_customer_service);

		((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.customer_service));
		((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

		emailHeaderField = (EditText) findViewById(R.id.email_header);
		emailHeaderField.setText(AppPrefs.getEmail(this));
		inquiryTitleField = (EditText) findViewById(R.id.inquiry_title);
		inquiryContentField = (EditText) findViewById(R.id.inquiry_content);
		inquiryTypeSpinner = (Spinner) findViewById(R.id.inquiry_type);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitInquiry();

			}
		});
		// Sent last, after the spinner is looked up, because showInquiryTypes uses
		// inquiryTypeSpinner when the reply arrives.
		requestInquiryTypes();	
	}

}

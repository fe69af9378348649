/*
 * Collects the phone or meter number for a chosen redeem option and submits the withdrawal. The
 * amount, point cost, type and provider come in as intent extras. The confirm button appears once
 * the input has 8 or more characters. A tap checks that the input is non-empty and all digits,
 * then asks for confirmation before sending a WithdrawalRequest. On success it records one
 * withdrawal, saves the number for next time, subtracts the point cost from the cached total, and
 * sets result 5882 before showing the success dialog. Both dialog buttons finish the screen.
 */
package net.dalnebex.havana.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;

import java.util.Random;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.analytics.AppsFlyerEvents;
import net.dalnebex.havana.analytics.DialogStyler;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.WithdrawalRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.ApiResponse;

public class DokuNumberInputActivity extends BaseActivity
{
	/**
	 * "PLN" selects meter wording; any other value, null included, gets the pulsa wording.
	 */
	private String cashoutType;
	private String provider;

	private int cashoutRp = 0;
	private int cashoutPoint = 0;
	private View confirmButton;
	private EditText numberInput;
	private TextView numberHint;

	/**
	 * Set in onCreate before any request is built; submitWithdrawal reads prefs through it.
	 */
	private Context context;

	/**
	 * Threshold of 8 characters: a length of 7 hides the button and 8 shows it. INVISIBLE keeps
	 * its space in the layout.
	 */
	private void updateConfirmButton(int length)
	{
		if (length >= 8)
			confirmButton.setVisibility(View.VISIBLE);
		else
			confirmButton.setVisibility(View.INVISIBLE);
	}

	private void showSuccessDialog(String msgInfo)
	{
		DialogUtils.showConfirmDialog(this,
				getString(R.string.doku_number_input_success_withdrawal_dialog_title),
				msgInfo,
				getString(R.string.doku_number_input_dialog_see_detail_btn),
				getString(R.string.ok),
				new DialogUtils.DialogCallback()
				{
					@Override
					public void onPositive()
					{
						// "See detail" opens the history screen, then finish() closes this one and
						// hands the 5882 result set in onSuccess to the caller.
						Intent intent = new Intent(DokuNumberInputActivity.this, CashoutRedeemHistoryActivity.class);
						DokuNumberInputActivity.this.startActivityForResult(intent, 4958);
						finish();
					}

					@Override
					public void onNegative()
					{
						finish();
					}

					@Override
					public void onOk()
					{
						// n.a.
					}
				}
		);
	}

	private void showNumberOnlyError()
	{
		MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
		DialogStyler.applyButtonStyle(dialogBuilder);
		dialogBuilder.title(R.string.doku_number_input_number_only_title);
		dialogBuilder.content(R.string.doku_number_input_number_only_message);
		dialogBuilder.positiveText(R.string.ok);
		dialogBuilder.build().show();
	}

	/**
	 * matches needs the whole string to be digits, so "08123" passes while "0812-3" and "" fail.
	 */
	private boolean isNumeric()
	{
		String value = numberInput.getText().toString();
		return value.matches("[0-9]+");
	}

	private void addTextWatcher()
	{
		numberInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				// Runs on every edit with the new length, so the button follows typing and
				// deletions.
				updateConfirmButton(charSequence.length());
			}

			@Override
			public void afterTextChanged(Editable editable)
			{
			}
		});
	}

	private void submitWithdrawal()
	{
		WithdrawalRequest requestWithdrawalPulsa = new WithdrawalRequest();
		// Each request is sent with type "truemoney", whether it is PLN or pulsa.
		requestWithdrawalPulsa.setType("truemoney");
		requestWithdrawalPulsa.setId( AppPrefs.getEmail( context ) );
		// Points and amount are sent as decimal strings.
		requestWithdrawalPulsa.setPoint("" + cashoutPoint);
		requestWithdrawalPulsa.setAmount("" + cashoutRp);
		requestWithdrawalPulsa.setAccountNumber(numberInput.getText().toString());
		requestWithdrawalPulsa.setProvider(provider);

		String timestamp = HavanaUtils.getUtcTimestamp(DokuNumberInputActivity.this);
		Random random = new Random();

		requestWithdrawalPulsa.setUdid( AppPrefs.getAdCode( context ) );
		requestWithdrawalPulsa.setTimestamp(timestamp);
		// adCd is a random value from 0 to 99999 and actionTypeCd one from 0 to 7, drawn fresh for
		// each submit.
		requestWithdrawalPulsa.setAdCd("" + random.nextInt( 100000 ));
		requestWithdrawalPulsa.setActionTypeCd("" + random.nextInt( 8 ));

		// The hash is derived only from the timestamp set just above, so setTimestamp must come
		// first.
		requestWithdrawalPulsa.setHash(HavanaUtils.buildSecureToken(requestWithdrawalPulsa.getTimestamp()));

		apiRequester.setUrlAndPost(requestWithdrawalPulsa.getUrl(), true);
		apiRequester.send( requestWithdrawalPulsa );
		// onFailure hides this again.
		showLoading( "loading" );

	} // submitWithdrawal()

	private void deductPoints()
	{
		// Saved so onCreate pre-fills the same number on the next visit.
		String inputNumber = numberInput.getText().toString();
		AppPrefs.setDokuInputNumber(getApplicationContext(), inputNumber);

		// deduct users total points
		String totalEarnStr = AppPrefs.getTotalEarn(getApplicationContext());
		// Unlike the Next check on the detail screen, there is no catch here, so a non-integer
		// stored total throws. Example: total "5000" and cashoutPoint 1200 store "3800".
		int totalEarn = Integer.parseInt(totalEarnStr);

		totalEarn -= cashoutPoint;
		AppPrefs.setTotalEarn(getApplicationContext(), "" + totalEarn);
	}

	private void confirmWithdrawal()
	{
		String diaMessage;
		String diaTitle;
		if ("PLN".equals(cashoutType))
		{
			diaTitle = getString(R.string.doku_number_input_confirm_dialog_pln_title);
			diaMessage = getString(R.string.doku_number_input_confirm_dialog_pln_message);
		}
		else
		{
			diaTitle = getString(R.string.doku_number_input_confirm_dialog_pulsa_title);
			diaMessage = getString(R.string.doku_number_input_confirm_dialog_pulsa_message);
		}

		DialogUtils.showConfirmDialog(this,
				diaTitle,
				diaMessage,
				getString(R.string.ok),
				getString(R.string.cancel),
				new DialogUtils.DialogCallback()
				{
					@Override
					public void onPositive()
					{
						// Only OK submits; Cancel just closes the dialog.
						submitWithdrawal();
					}

					@Override
					public void onNegative()
					{
						// n.a.
					}

					@Override
					public void onOk()
					{
						// n.a.
					}
				}
		);
	}

	@Override
	public void onFailure(int errorCode, String errorMsg)
	{
		hideLoading();
		// The error is passed to HavanaUtils.handleErrorCode rather than to
		// BaseActivity.onFailure.
		HavanaUtils.handleErrorCode( this, errorCode, errorMsg );
	}

	@Override
	public void onSuccess(RequestBase requestObject, String responseString)
	{
		if( requestObject instanceof WithdrawalRequest )
		{
			// Recorded before the response body is even parsed, since any success reply counts as
			// a completed withdrawal.
			AppPrefs.setWithdrawalCount( this, "1" );

			deductPoints();

			String msgInfo = null;
			try
			{
				// A reply that is not valid JSON or has no message leaves msgInfo null; the
				// default text below covers that.
				ApiResponse apiResponse = gson.fromJson( responseString, ApiResponse.class );
				msgInfo = apiResponse.getRetMsg();
			}
			catch( Exception e )
			{
				HavanaLog.logErrorWithThrowable( "RequestWithdrawalInfo response error", e );
			}
			// The withdrawal was taken, so a reply without a readable message says so too and asks for no retry.
			if( msgInfo == null )
			{
				msgInfo = getString( R.string.doku_number_input_success_withdrawal_dialog_message );
			}

			AppsFlyerEvents.trackSpentCredits(this, cashoutRp, cashoutPoint, provider);
			// 5882 tells IndonesiaRedeemDetailActivity to close as well once this screen finishes.
			this.setResult(5882);
			showSuccessDialog(msgInfo);
		}

		// Runs for every request type, after the withdrawal handling.
		super.onSuccess( requestObject, responseString );
	} // onSuccess()

	protected boolean isInputNotEmpty()
	{
		String value = numberInput.getText().toString();
		return !value.isEmpty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doku_number_input);
		( (TopView) findViewById(R.id.topview) ).setBackBtnAction(null);

		// retrive data
		final Intent intent = getIntent();
		if( intent != null )
		{
			// Missing extras default to 0 and null.
			cashoutRp = intent.getIntExtra( "cashoutRp", 0 );
			cashoutPoint = intent.getIntExtra( "cashoutPoint", 0 );
			cashoutType = intent.getStringExtra("cashoutType");
			provider = intent.getStringExtra("provider");
		}

		String formattedCash = HavanaUtils.formatNumber(cashoutRp);
		confirmButton = findViewById(R.id.doku_confirm);
		numberHint = (TextView) findViewById(R.id.doku_number_input_enter_number);
		if ("PLN".equals(cashoutType))
		{
			((TopView) findViewById(R.id.topview)).setTitle("PLN " + formattedCash);
			numberHint.setText(R.string.doku_number_input_pln);
		}
		else
		{
			((TopView) findViewById(R.id.topview)).setTitle("Pulsa " + formattedCash);
			numberHint.setText(R.string.doku_number_input_pulsa);
		}

		context = this;
		numberInput = (EditText) findViewById(R.id.doku_number);
		// The saved number is set before the watcher is added, so the button state is updated by
		// hand here.
		String prevInput = AppPrefs.getDokuInputNumber(this);
		if (prevInput.length() > 0)
		{
			numberInput.setText(prevInput);
			updateConfirmButton(prevInput.length());
		}
		addTextWatcher();

		confirmButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Checks run in order: an empty input gives a toast, a non-digit input gives a
				// dialog, and only a valid input reaches the confirm dialog.
				if (!isInputNotEmpty())
				{
					Toast.makeText(getApplicationContext(), getString(R.string.doku_number_input_check_valid), Toast.LENGTH_SHORT).show();
				}
				else if (!isNumeric())
				{
					showNumberOnlyError();
				}
				else
				{
					confirmWithdrawal();
				}
			}
		} );

	} // onCreate()


} // class

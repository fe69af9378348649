/*
 * Loads the balance as soon as the screen opens and stores it in AppPrefs. Only after that does it
 * send the validation request whose success reveals Next. Next compares that stored balance with
 * the option's point cost, then either alerts or starts DokuNumberInputActivity for a result. A
 * 5882 result from that screen is passed back to this screen's caller and this screen closes.
 */
package net.dalnebex.havana.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.RequestGetPoints;
import net.dalnebex.havanacore.request.ValidateTruemoneyRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.PointSummaryResponse;

/**
 * Shows one redeem option, checks the point balance (asked from the server on create, before the
 * validation that shows Next), and opens DokuNumberInputActivity to finish the withdrawal.
 */
public class IndonesiaRedeemDetailActivity extends BaseActivity
{
	private int imageResourceId;
	private String cashoutType;
	private String provider;

	int cashoutRp = 0;
	int cashoutPoint = 0;

	/**
	 * Request code matched in onActivityResult to recognise the number-input screen's return.
	 */
	private int requestWithdrawalMoneyCode = 8282;


	@Override
	public void onSuccess( RequestBase requestObject, String responseString )
	{
		if( requestObject instanceof ValidateTruemoneyRequest )
		{
			// Next is made visible only by a successful validation reply.
			findViewById( R.id.redeem_detail_next ).setVisibility( View.VISIBLE );
		}
		else if( requestObject instanceof RequestGetPoints )
		{
			// The balance check on Next reads the server's balance from TOTAL_EARN.
			AppPrefs.setTotalEarn( this, gson.fromJson( responseString, PointSummaryResponse.class ).getBalancePoint() );
			// The validation, and so Next, waits for the balance.
			requestValidation();
		}

		// Base handling runs for both request types after the branch.
		super.onSuccess(requestObject, responseString);
	}

	protected void requestValidation()
	{
		ValidateTruemoneyRequest requestWithdrawalInfo = new ValidateTruemoneyRequest();
		requestWithdrawalInfo.setUdid( AppPrefs.getAdCode( this ) );

		apiRequester.setUrlAndPost(requestWithdrawalInfo.getUrl(), true);
		apiRequester.send( requestWithdrawalInfo );
	}

	protected void requestPoints()
	{
		RequestGetPoints pointsRequest = new RequestGetPoints();
		pointsRequest.setUserId( AppPrefs.getEmail( this ) );
		pointsRequest.setPassword( AppPrefs.getPassword( this ) );
		// The balance request uses its own ApiRequester with this activity as listener, while the
		// validation goes through the shared apiRequester.
		ApiRequester pointsRequester = new ApiRequester();
		pointsRequester.setListener( this );
		pointsRequester.setUrlAndPost( pointsRequest.getUrl(), true );
		pointsRequester.send( pointsRequest );
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Both must match: 5882 is set by DokuNumberInputActivity only after a successful
		// withdrawal, so backing out of that screen keeps this one open.
		if( requestCode == requestWithdrawalMoneyCode
				&& resultCode == 5882)
		{
			this.setResult(5882);
			finish();
		}

		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indonesia_redeem_detail);

		// retrive data
		final Intent intent = getIntent();
		if( intent != null )
		{
			// Missing extras default to 0 and null. A 0 image id is still passed to
			// setImageResource.
			cashoutRp = intent.getIntExtra( "cashoutRp", 0 );
			cashoutPoint = intent.getIntExtra( "cashoutPoint", 0 );
			cashoutType = intent.getStringExtra("cashoutType");
			imageResourceId = intent.getIntExtra( "imageResourceId", 0 );
			provider = intent.getStringExtra("provider");
		}

		String cashoutAmountFormatted = HavanaUtils.formatNumber( cashoutRp );
		ImageView redeemIconView = (ImageView) findViewById( R.id.redeem_detail_icon );
		TextView cashoutTypeAndAmountView = (TextView) findViewById( R.id.indonesia_redeem_detail_type_and_cash );
		TextView cashoutNameView = (TextView) findViewById( R.id.indonesia_redeem_detail_cashout_name );
		TextView point = (TextView) findViewById( R.id.indonesia_redeem_point );
		TextView descriptionView = (TextView) findViewById( R.id.redeem_detail_description );




		// set all necessary info in the page
		((TopView) findViewById(R.id.topview)).setBackBtnAction(null);
		if ("PLN".equals(this.cashoutType))
		{
			((TopView) findViewById(R.id.topview)).setTitle("PLN " + cashoutAmountFormatted);
			cashoutTypeAndAmountView.setText("PLN " + cashoutAmountFormatted);
			descriptionView.setText(R.string.redeem_detail_description_pln);
		}
		else
		{
			((TopView) findViewById(R.id.topview)).setTitle("Pulsa " + cashoutAmountFormatted);
			cashoutTypeAndAmountView.setText("Pulsa " + cashoutAmountFormatted);
			// The pulsa description string is formatted with the provider name for both of its
			// arguments.
			descriptionView.setText(String.format(getString(R.string.redeem_detail_description_pulsa), provider, provider));
		}
		redeemIconView.setImageResource( imageResourceId );
		cashoutNameView.setText( this.cashoutType );
		point.setText( HavanaUtils.formatNumber( cashoutPoint ) );

		findViewById( R.id.redeem_detail_next ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				String totalEarnStr = AppPrefs.getTotalEarn(getApplicationContext());

				// check user has enough points
				int totalEarn = 0;
				try
				{
					// If the stored balance cannot be parsed, totalEarn stays 0, so any positive
					// cost triggers the low-balance alert.
					totalEarn = Integer.parseInt(totalEarnStr);
				}
				catch(NumberFormatException e)
				{
					HavanaLog.logDebugMsg("totalEarnStr NumberFormatException");
				}

				// Equal balance and cost are allowed: a balance of 1500 against a cost of 1500
				// proceeds, while 1499 shows the alert with "1499".
				if (totalEarn < cashoutPoint)
				{
					// points are too low
					String msgInfo = getString(R.string.redeem_detail_balance_is_low, "" + totalEarn);
					DialogUtils.showAlert(IndonesiaRedeemDetailActivity.this, msgInfo);
				}
				else
				{
					// Only amount, points, type and provider are forwarded; the image id is not.
					Intent intent = new Intent(IndonesiaRedeemDetailActivity.this.getApplicationContext(), DokuNumberInputActivity.class);
					intent.putExtra( "cashoutRp", cashoutRp );
					intent.putExtra( "cashoutPoint", cashoutPoint );
					intent.putExtra("cashoutType", IndonesiaRedeemDetailActivity.this.cashoutType);
					intent.putExtra("provider", provider);
					startActivityForResult( intent,  requestWithdrawalMoneyCode );
				}

			}
		} );

		// get necessary info for the page: the balance first, then the validation
		requestPoints();
	} // onCreate()

} // class

/*
 * Displays one PLN coupon from intent extras: the amount, token, meter/customer number and deposit
 * time. The close button finishes the screen. Missing extras give 0 for the amount and null for
 * the texts.
 */
package net.dalnebex.havana.ui.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;

public class StoreCouponDetailActivity extends BaseActivity
{

	private int cash;
	private String noMeterIdpel;
	private String token;
	private String depositTime;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_store_coupon_detail );

		Intent intent = getIntent();
		if( intent != null )
		{
			// Each extra is read with a fixed "KEY_" name that the sender must use.
			cash = intent.getIntExtra( "KEY_CASH", 0 );
			token = intent.getStringExtra( "KEY_TOKEN" );
			noMeterIdpel = intent.getStringExtra( "KEY_NO_METER_IDPEL" );
			depositTime = intent.getStringExtra( "KEY_DEPOSIT_TIME" );
		}

		TextView providerAndCash = (TextView) findViewById( R.id.couponbox_provider_and_cash );
		TextView tokenView = (TextView) findViewById( R.id.store_coupon_token );
		TextView noMeterIdpelView = (TextView) findViewById( R.id.store_coupon_no_meter_idpel );
		TextView dateView = (TextView) findViewById( R.id.store_coupon_date );

		// The amount is formatted by HavanaUtils and wrapped as "PLN <amount> Rp".
		providerAndCash.setText( "PLN " + HavanaUtils.formatNumber( cash ) + " Rp" );
		tokenView.setText( token );
		noMeterIdpelView.setText( noMeterIdpel );
		dateView.setText( depositTime );

		findViewById( R.id.couponbox_close ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Closing only finishes the activity; no result is set.
				StoreCouponDetailActivity.this.finish();
			}
		} );
	} // onCreate()
} // class StoreCouponDetailActivity

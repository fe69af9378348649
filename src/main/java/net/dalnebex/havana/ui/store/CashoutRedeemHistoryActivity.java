/*
 * Shows the signed-in user's withdrawal history as a list. onCreate builds the screen and sends a
 * WithdrawalListRequest with the stored email and password. When the reply arrives, onSuccess
 * hides the spinner, parses the items into historyItems and attaches a new CashoutHistoryAdapter,
 * which builds each row from that list. The adapter reads historyItems directly, so it must only
 * be attached after the field holds a list. onFailure hides the spinner and leaves the error to
 * BaseActivity.
 */
package net.dalnebex.havana.ui.store;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.android.common.util.HavanaLog;

import java.util.ArrayList;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.WithdrawalListRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.WithdrawalItem;
import net.dalnebex.havanacore.response.WithdrawalListResponse;

public class CashoutRedeemHistoryActivity extends BaseActivity
{

	/**
	 * Null until the list reply is parsed; the adapter's count and rows read it directly.
	 */
	ArrayList< WithdrawalItem > historyItems;
	ListView listView;

    /**
     * Shown while the request is in flight; both response callbacks hide it.
     */
    View loadingProgress;

	/**
	 * Inner adapter over the activity's historyItems field, so a new list takes effect when an
	 * adapter is set again.
	 */
	class CashoutHistoryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Only called after onSuccess sets historyItems, since the adapter is attached there.
			return historyItems.size();
		}

		@Override
		public Object getItem( int idx )
		{
			return historyItems.get( idx );
		}

		@Override
		public long getItemId( int idx )
		{
			// Every row reports the same id.
			return 0;
		}

        /**
         * Converts dp to pixels with the screen density and sets them on the icon, e.g. 9 dp at
         * density 2.0 gives 18 px. The cast truncates fractions. The icon's layout params must be
         * LinearLayout.LayoutParams or the cast throws.
         */
        private void setIconSize( ImageView iconView, int newWidthDP, int newHeightDP )
        {
            int newWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newWidthDP, getResources().getDisplayMetrics());
            int newHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newHeightDP, getResources().getDisplayMetrics());

            final LinearLayout.LayoutParams stateImageParam = (LinearLayout.LayoutParams)iconView.getLayoutParams();
            stateImageParam.width = newWidthPx;
            stateImageParam.height = newHeightPx;
            iconView.setLayoutParams( stateImageParam );
        }



		@Override
		public View getView( int idx, View convertView, ViewGroup parent )
		{
			// convertView is returned as is only when idx is out of range; otherwise a fresh row
			// is inflated.
			View view = convertView;

			if( idx >= 0
			&&  idx < historyItems.size() )
			{
				WithdrawalItem item = historyItems.get( idx );

				view = View.inflate( CashoutRedeemHistoryActivity.this, R.layout.activity_cashout_redeem_history_item, null );

				TextView requestNumber = (TextView) view.findViewById( R.id.request_number );
				ImageView requestStateIcon = (ImageView) view.findViewById( R.id.request_state_icon );
				TextView requestStateText = (TextView) view.findViewById( R.id.request_state_text );
				TextView redeemTypeAndCash = (TextView) view.findViewById( R.id.redeem_type_and_cash );
				TextView cashoutCompleteDate = (TextView) view.findViewById( R.id.cashout_complete_date );

				// getStatus must not be null, because contentEquals is called on it. A status
				// other than the four below leaves the icon and text as the row layout defines
				// them.
				String reqStatus = item.getStatus();
				if( reqStatus.contentEquals( "request" ) )
                {
                    requestStateIcon.setImageResource( R.drawable.status_hold );
                    setIconSize( requestStateIcon, 9, 9 );

                    requestStateText.setText( getString( R.string.cashout_status_hold ) );
                }
                else if( reqStatus.contentEquals( "complete" ) )
                {
                    requestStateIcon.setImageResource( R.drawable.status_approved );
                    setIconSize( requestStateIcon, 9, 9 );

                    requestStateText.setText( getString( R.string.cashout_status_approved ) );
                }
                else if( reqStatus.contentEquals( "deprive" ) )
                {
                    requestStateIcon.setImageResource( R.drawable.status_reject );
                    setIconSize( requestStateIcon, 10, 10 );

                    requestStateText.setText( getString( R.string.cashout_status_rejected ) );
                }
                else if( reqStatus.contentEquals( "cancel" ) )
                {
                    requestStateIcon.setImageResource( R.drawable.status_fail );
                    // The fail icon is sized 12 by 10 dp, unlike the square sizes of the other
                    // states.
                    setIconSize( requestStateIcon, 12, 10 );

                    requestStateText.setText( getString( R.string.cashout_status_failed ) );
                }

				String cashoutRpFormatted = HavanaUtils.formatNumber( item.getCashoutRp() );
				// "PLN" rows show the meter/customer number label. Every other provider is shown
				// as "Pulsa <amount> | <label>", where the label comes from ProviderInfo and is
				// "unknown" for names it does not list.
				if( "PLN".contentEquals( item.getProvider() ) )
				{
					redeemTypeAndCash.setText( "PLN " + cashoutRpFormatted );
					requestNumber.setText( getString( R.string.redeem_history_request_no_meter_idpel ) + " " + item.getPhone() );
				}
				else
				{
					redeemTypeAndCash.setText( "Pulsa " + cashoutRpFormatted + " | " + ProviderInfo.getProviderName( CashoutRedeemHistoryActivity.this, item.getProvider() ) );
					requestNumber.setText( getString( R.string.redeem_history_request_phone_number ) + " " + item.getPhone() );
				}

				String completeDate = item.getCompleteDate();
				// A null or empty completion date is shown as "-".
				if( TextUtils.isEmpty( completeDate ) )
					completeDate = "-";
				cashoutCompleteDate.setText( getString( R.string.redeem_history_complete_date ) + " " + completeDate );
			}

			return view;
		}
	} // class CashoutHistoryAdapter


    @Override
    public void onFailure( int errorCode, String errorMsg )
    {
        // Hidden before the base handler runs, so the spinner never stays up after an error.
        loadingProgress.setVisibility( View.GONE );

        super.onFailure(errorCode, errorMsg);
    }

	@Override
	public void onSuccess( RequestBase requestObject, String responseString )
	{
        // Hidden for any successful reply, not only the list request.
        loadingProgress.setVisibility( View.GONE );

		if( requestObject instanceof WithdrawalListRequest )
		{
			WithdrawalListResponse responseWithdrawalInfo = gson.fromJson( responseString, WithdrawalListResponse.class );
			for( WithdrawalItem requestWithdrawalItem : responseWithdrawalInfo.getItems() )
			{
				// Logs every received item under the "response" tag at error level.
				HavanaLog.logErrorTagged( "response", "ResponseWithdrawalItem = " + requestWithdrawalItem.toString() );
			}

			// Replaces any earlier list wholesale with the server's items.
			historyItems = responseWithdrawalInfo.getItems();
			CashoutHistoryAdapter cashoutHistoryAdapter = new CashoutHistoryAdapter();
			// Setting an adapter makes the ListView rebuild its rows from historyItems.
			listView.setAdapter( new CashoutHistoryAdapter() );
			cashoutHistoryAdapter.notifyDataSetChanged();
		}
	}



	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_cashout_redeem_history );

		( (TopView) findViewById( R.id.topview ) ).setTitle( getString( R.string.cashout_redeem_history ) );
		( (TopView) findViewById( R.id.topview ) ).setBackBtnAction( null );

        // Both views are looked up before the request is sent, because the response callbacks use
        // them.
        loadingProgress = findViewById( R.id.loading_progress );
        listView = (ListView) findViewById( R.id.list );

		WithdrawalListRequest cashoutHistoryRequest = new WithdrawalListRequest();
		// The account is identified by the email and password kept in AppPrefs.
		cashoutHistoryRequest.setId( AppPrefs.getEmail(this) );
		cashoutHistoryRequest.setPwd( AppPrefs.getPassword(this) );

		apiRequester.setUrlAndPost( cashoutHistoryRequest.getUrl(), true );
		apiRequester.send( cashoutHistoryRequest );
	} // onCreate()

} // class CashoutRedeemHistoryActivity

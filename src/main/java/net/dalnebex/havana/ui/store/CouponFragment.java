/*
 * Lists the user's completed withdrawals as PLN coupons and opens a detail screen for the one
 * tapped. onCreateView builds a ListView with one fixed header holding a coupon count, sets that
 * count to 0, and calls requestCoupons, which POSTs the stored email and password through
 * requester. onSuccess replaces coupons with the returned list, refreshes CouponAdapter and
 * rewrites the count, but only while activity is set. onDetach clears activity, which is how
 * onSuccess tells a response that arrives after detach.
 */
package net.dalnebex.havana.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.WithdrawalCompleteRequest;
import net.dalnebex.havanacore.response.ResponseWithdrawalComplete;
import net.dalnebex.havanacore.response.ResponseWithdrawalCompleteInfo;

public class CouponFragment extends Fragment implements ApiResponseListener {
    /**
     * Null until the first successful response; CouponAdapter and the item click both read it by
     * index.
     */
    ArrayList<ResponseWithdrawalCompleteInfo> coupons;

    ListView listView;
    private Activity activity;
    /**
     * Created with the fragment and given this as listener in the constructor, so one requester
     * serves every requestCoupons call.
     */
    ApiRequester requester = new ApiRequester();
    Gson gson;
    private View header;
    private HeaderViewListAdapter headerAdapter;

    View couponBoxLayout;

    TextView couponCountText;


    public CouponFragment() {
        requester.setListener(this);
        gson = new Gson();
    }

    /**
     * The URL comes from the request object, and the result arrives in onSuccess or one of the
     * failure callbacks.
     */
    private void requestCoupons() {
        WithdrawalCompleteRequest requestData = new WithdrawalCompleteRequest();
        requestData.setId(AppPrefs.getEmail(activity));
        requestData.setPwd(AppPrefs.getPassword(activity));

        String url = requestData.getUrl();

        requester.setUrlAndPost(url, true);
        requester.send(requestData);

    }

    @Override
    public void onFailure(int errorCode, final String errorMsg) {
        HavanaLog.logDebug("StoreCouponFragment onRequestInfoFail errorCode  = " + errorCode + ", errorMsg = " + errorMsg);
        // The code and message are logged, then passed to HavanaUtils.handleErrorCode to present.
        HavanaUtils.handleErrorCode(activity, errorCode, errorMsg);
    }

    @Override
    public void onSuccess(RequestBase requestData, String responseObject) {
        // Responses to any other request type are ignored.
        if (requestData instanceof WithdrawalCompleteRequest) {
            ResponseWithdrawalComplete response = gson.fromJson(responseObject, ResponseWithdrawalComplete.class);

            Iterator<ResponseWithdrawalCompleteInfo> iterator = response.getWithdrawalList().iterator();
            // Each returned entry is logged, whether or not the fragment is still attached.
            while (iterator.hasNext()) {
                ResponseWithdrawalCompleteInfo responseWithdrawalCompleteInfo = iterator.next();
                HavanaLog.logErrorTagged("response", "ResponseWithdrawalCompleteInfo = " + responseWithdrawalCompleteInfo.toString());
            }
            if (activity != null) {
                // The list is replaced rather than appended, so a repeated request does not list
                // coupons twice.
                coupons = response.getWithdrawalList();
                BaseAdapter wrappedAdapter = (BaseAdapter) headerAdapter
                        .getWrappedAdapter();
                wrappedAdapter.notifyDataSetChanged();
                if (activity != null) {
                    // The count fills the string resource's placeholder and is rendered as HTML;
                    // with two coupons the placeholder receives "2".
                    String countText = String.format(getString(R.string.store_you_have_x_coupons), "" + coupons.size());
                    couponCountText.setText(Html.fromHtml(countText), TextView.BufferType.SPANNABLE);
                }
            }
        }
    }

    @Override
    public void onSpecialFailure(int errorCode, final String errorMsg) {
        HavanaUtils.showForceUpdateDialog(activity, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store_coupon, container, false);

        header = View.inflate(activity, R.layout.store_coupon_header, null);

        couponBoxLayout = v.findViewById(R.id.couponbox_list_layout);
        listView = (ListView) v.findViewById(R.id.list);
        couponCountText = (TextView) header.findViewById(R.id.couponbox_coupon_count);
        CouponAdapter wrappedAdapter = new CouponAdapter();

        ArrayList<ListView.FixedViewInfo> headerViews = new ArrayList<ListView.FixedViewInfo>();
        ListView.FixedViewInfo couponHeaderInfo = listView.new FixedViewInfo();
        couponHeaderInfo.view = header;
        couponHeaderInfo.data = null;
        couponHeaderInfo.isSelectable = false;
        headerViews.add(couponHeaderInfo);

        // There are no footers, so list position 1 maps to coupons index 0.
        headerAdapter = new HeaderViewListAdapter(headerViews, null, wrappedAdapter);
        listView.setAdapter(headerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                                    int position, long id) {
                // press header or footer do nothing
                int itemPosition = position - headerAdapter.getHeadersCount();

                Intent intent = new Intent(activity, StoreCouponDetailActivity.class);
                // The detail screen receives cash, token, meter id and deposit time under the KEY_
                // extras.
                ResponseWithdrawalCompleteInfo coupon = coupons.get(itemPosition);
                intent.putExtra("KEY_CASH", coupon.getCash());
                intent.putExtra("KEY_TOKEN", coupon.getToken());
                intent.putExtra("KEY_NO_METER_IDPEL", coupon.getNoMeterIdpel());
                intent.putExtra("KEY_DEPOSIT_TIME", coupon.getDepositTime());
                startActivity(intent);
            }
        });
        // Shows 0 until the response arrives and onSuccess rewrites it.
        String countText = String.format(getString(R.string.store_you_have_x_coupons), "0");
        couponCountText.setText(Html.fromHtml(countText), TextView.BufferType.SPANNABLE);

        requestCoupons();
        return v;
    }


    @Override
    public void onDetach() {
        // Cleared so onSuccess can tell the fragment is detached.
        activity = null;
        super.onDetach();
    }

    class CouponAdapter extends BaseAdapter {
        public CouponAdapter() {
        }

        @Override
        public int getCount() {
            // Before any response the count is 0, so only the header is shown.
            return coupons == null ? 0 : coupons.size();
        }

        @Override
        public Object getItem(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (position >= 0 && position < coupons.size()) {
                final ResponseWithdrawalCompleteInfo item = coupons.get(position);

                // A new row is inflated on every call; convertView is not reused.
                convertView = View.inflate(activity, R.layout.fragment_store_coupon_list_item, null);

                TextView couponProviderAndCash = (TextView) convertView.findViewById(R.id.provider_and_cash);
                TextView couponDepositTime = (TextView) convertView.findViewById(R.id.deposit_date);

                // Every coupon is labelled PLN followed by its formatted cash amount, with the
                // deposit time beneath as received.
                couponProviderAndCash.setText("PLN " + HavanaUtils.formatNumber(item.getCash()));
                couponDepositTime.setText(item.getDepositTime());

            }

            return convertView;
        }
    }

}

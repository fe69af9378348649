/*
 * Shows the cash-out products fetched from the server and opens a detail screen for the one
 * tapped. onCreateView builds a ListView with a fixed header and footer around CashoutAdapter,
 * sends a signed product-list POST request with this fragment as listener, and shows a spinner in
 * place of the list. onSuccess turns each returned product into a RedeemItem in items, the list
 * the adapter reads, then refreshes the adapter and swaps the spinner for the list. A row tap and
 * a row's buy button both go through openRedeemDetail. onResume shows the history button and the
 * footer space only when the stored withdrawal count is nonzero.
 */
package net.dalnebex.havana.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.android.common.util.DialogUtils;
import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.ApiResponseListener;
import net.dalnebex.havanacore.request.GetProductListRequest;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.response.ResponseGetProductInfo;
import net.dalnebex.havanacore.response.ResponseProductInfo;

/**
 * Receives the product-list responses itself, as the ApiResponseListener set on requester.
 */
public class CashoutFragment extends Fragment implements ApiResponseListener {
    /**
     * Set in onAttach; every Intent, dialog, inflation and preference read here uses it as the
     * Context.
     */
    Activity activity;

    ListView listView;
    int[] cashoutAmountsA = {25000, 50000};
    int[] cashoutAmountsB = {26000, 51000};
    int[] cashoutAmountsC = {20000, 50000};
    int[] cashoutAmountsD = {22500, 52500};
    /**
     * Shared by onSuccess, which fills it, CashoutAdapter, which reads it by index, and
     * openRedeemDetail; its indexes do not count the list header.
     */
    ArrayList<RedeemItem> items = new ArrayList<RedeemItem>();
    /**
     * Kept so onSuccess can reach the wrapped CashoutAdapter and the click listener can subtract
     * the header count.
     */
    private HeaderViewListAdapter headerAdapter;
    private View fab;

    private View cashoutHeader;
    private View cashoutFooter;
    /**
     * Spacer inside the footer, shown or hidden together with fab in onResume.
     */
    private View redeemHistorySpace;
    private ApiRequester requester;
    private View loadingView;

    public CashoutFragment() {
        super();
    }

    /**
     * position is an index into items, with list headers already subtracted. The extras carry the
     * values under the names the fields hold.
     */
    void openRedeemDetail(int position) {
        RedeemItem item = items.get(position);

        final int cashoutRp = item.getCashoutRp();
        final int cashoutPoint = item.getCashoutPoint();
        final String cashoutType = item.getCashoutType();
        final int imageResourceId = item.getImageResourceId();
        final String provider = item.getProvider();

        // Both callers pass an items index: the row listener after subtracting the header count,
        // the buy button with the adapter position as it stands.
        Intent intent = new Intent(activity, IndonesiaRedeemDetailActivity.class);
        intent.putExtra("cashoutRp", cashoutRp);
        intent.putExtra("cashoutPoint", cashoutPoint);
        intent.putExtra("cashoutType", cashoutType);
        intent.putExtra("imageResourceId", imageResourceId);
        intent.putExtra("provider", provider);

        startActivity(intent);
    }

    @Override
    public void onFailure(int errorCode, final String errorMsg) {
        // The server's message is shown to the user as given, and the list stays hidden behind the
        // spinner.
        DialogUtils.showAlert(activity, errorMsg);
        HavanaLog.logDebug("onRequestInfoFail errorCode = " + errorCode + ", errorMsg = " + errorMsg);
    }

    @Override
    public void onSuccess(RequestBase requestData, String response) {
        Gson gson = new Gson();

        ResponseGetProductInfo responseGetProductInfo = gson.fromJson(response, ResponseGetProductInfo.class);
        // items, which the adapter reads directly, is refilled with every product, so a view made
        // again (and its new request) does not list them twice. Cash and point must be decimal
        // integer strings, or parseInt throws and the remaining products are not added.
        Iterator<ResponseProductInfo> iterator = responseGetProductInfo.getProductList().iterator();
        items.clear();

        while (iterator.hasNext()) {
            ResponseProductInfo product = iterator.next();
            RedeemItem redeemItem = new RedeemItem();
            redeemItem.setProvider(product.getProvider());
            redeemItem.setImageResourceId(ProviderInfo.getProviderIcon(activity, product.getProvider()));
            redeemItem.setCashoutRp(Integer.parseInt(product.getCash()));
            redeemItem.setCashoutPoint(Integer.parseInt(product.getPoint()));
            redeemItem.setCashoutType(ProviderInfo.getProviderName(activity, product.getProvider()));
            items.add(redeemItem);
        }
        // The wrapped adapter counts items afresh on each query, so notifying it is enough to show
        // the new rows.
        if (headerAdapter != null) {
            CashoutAdapter cashoutAdapter = (CashoutAdapter) headerAdapter.getWrappedAdapter();
            if (cashoutAdapter != null) {
                cashoutAdapter.notifyDataSetChanged();
            }
        }
        // INVISIBLE rather than GONE keeps the spinner's space in the layout.
        loadingView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSpecialFailure(int errorCode, final String errorMsg) {
        // Any special failure is handled as a required app update; errorCode and errorMsg are not
        // used.
        HavanaUtils.showForceUpdateDialog(activity, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored because the network callbacks and the adapter need a Context after attach.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_store_cashout, container, false);

        // Inflated without a parent so they can be handed to HeaderViewListAdapter as fixed views.
        cashoutHeader = View.inflate(activity, R.layout.store_cashout_header, null);
        cashoutFooter = View.inflate(activity, R.layout.store_cashout_footer, null);

        listView = (ListView) v.findViewById(R.id.list);

        CashoutAdapter wrappedAdapter = new CashoutAdapter();

        ArrayList<ListView.FixedViewInfo> headerViews = new ArrayList<ListView.FixedViewInfo>();
        // FixedViewInfo is an inner class of ListView, so it is built through the listView
        // instance; isSelectable false marks the header as not enabled in the adapter.
        ListView.FixedViewInfo headerInfo = listView.new FixedViewInfo();
        headerInfo.view = cashoutHeader;
        headerInfo.data = null;
        headerInfo.isSelectable = false;
        headerViews.add(headerInfo);

        ArrayList<ListView.FixedViewInfo> footerViews = new ArrayList<ListView.FixedViewInfo>();
        ListView.FixedViewInfo footerInfo = listView.new FixedViewInfo();
        footerInfo.view = cashoutFooter;
        footerInfo.data = null;
        footerInfo.isSelectable = false;
        footerViews.add(footerInfo);

        redeemHistorySpace = cashoutFooter.findViewById(R.id.space_redeem_history);

        // With one header and one footer, list position 0 is the header, position 1 is items index
        // 0, and position items.size() + 1 is the footer.
        headerAdapter = new HeaderViewListAdapter(headerViews, footerViews, wrappedAdapter);
        listView.setAdapter(headerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View v, int position, long id) {
                // press header or footer do nothing
                int itemPosition = position - headerAdapter.getHeadersCount();
                openRedeemDetail(itemPosition);
            }
        });

        // Opens the redeem history screen; whether it is visible is decided in onResume.
        fab = v.findViewById(R.id.fab_1);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CashoutRedeemHistoryActivity.class);
                activity.startActivity(intent);
            }
        });


        // The request carries the ad code as udid, the stored email as id, a UTC timestamp, and a
        // hash built from that same timestamp string, so one timestamp value must feed both
        // fields.
        GetProductListRequest requestData = new GetProductListRequest();
        requestData.setUdid(AppPrefs.getAdCode(activity));
        requestData.setId(AppPrefs.getEmail(activity));
        String timestamp = HavanaUtils.getUtcTimestamp(activity);
        requestData.setTimestamp(timestamp);
        requestData.setHash(HavanaUtils.buildSecureToken(timestamp));

        // A new requester is made on each onCreateView, so every rebuild of the view fetches the
        // product list again.
        requester = new ApiRequester();
        requester.setJsonMode(true);
        requester.setListener(this);
        boolean isPost = true;

        requester.setUrlAndPost(requestData.getUrl(), isPost);
        requester.send(requestData);

        // The spinner shows and the list hides until onSuccess swaps them back.
        listView.setVisibility(View.INVISIBLE);
        loadingView = v.findViewById(R.id.loading_progress);
        loadingView.setVisibility(View.VISIBLE);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        int withdrawalCount = 0;
        try {
            // An empty or non-numeric count leaves withdrawalCount at 0; for example "3" shows the
            // history button and space, while "abc" hides them.
            withdrawalCount = Integer.parseInt(AppPrefs.getWithdrawalCount(activity));
        } catch (NumberFormatException e) {

        }
        if (withdrawalCount == 0) {
            redeemHistorySpace.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            redeemHistorySpace.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads items straight from the fragment, holding no copy, so it reflects whatever onSuccess
     * last stored.
     */
    class CashoutAdapter extends BaseAdapter {
        public CashoutAdapter() {
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row has id 0; rows are told apart by position alone.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            if (position >= 0 && position < items.size()) {
                final RedeemItem item = items.get(position);

                // A fresh row is inflated on every call, so convertView is not reused.
                convertView = View.inflate(activity, R.layout.fragment_store_cashout_item, null);

                View layout = convertView.findViewById(R.id.list_back);
                View buyButton = convertView.findViewById(R.id.buy_button);
                // A focusable button inside a row would take the touch from the ListView; turning
                // focus off lets the row's own item click still fire.
                buyButton.setFocusable(false);

                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is already an items index here, so no header offset is
                        // subtracted.
                        openRedeemDetail(position);
                    }
                });

                // Every row gets the same background selector.
                layout.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.selector_offerwall_even));

                ImageView providerIcon = (ImageView) convertView.findViewById(R.id.icon);
                TextView priceText = (TextView) convertView.findViewById(R.id.title);
                TextView pointText = (TextView) convertView.findViewById(R.id.point);
                TextView cashoutType = (TextView) convertView.findViewById(R.id.type);

                // The price is the cash amount. Only a type of exactly "PLN" gets the PLN prefix;
                // every other type is shown as Pulsa.
                String price = HavanaUtils.formatNumber(item.getCashoutRp());
                // For example cash 25000 with type "PLN" shows "PLN " followed by the formatted
                // 25000, and any other type shows the Pulsa prefix.
                if ("PLN".equals(item.getCashoutType())) {
                    priceText.setText("PLN " + price);
                } else {
                    priceText.setText("Pulsa " + price);
                }
                pointText.setText(HavanaUtils.formatNumber(item.getCashoutPoint()));
                cashoutType.setText(item.getCashoutType());
                providerIcon.setImageResource(item.getImageResourceId());
            }

            return convertView;
        }
    }
}

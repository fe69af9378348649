/*
 * Shows the user's point summary. onCreate wires up the collapsible sections and sends one points
 * request using the email and password stored in AppPrefs. onSuccess then fills the totals and the
 * per-category lists from the JSON reply, and writes the balance back to AppPrefs. Each of the
 * five detail lists gets a new adapter and is then sized by setListViewHeight to the full height
 * of its rows, so it shows every row without scrolling inside itself. Header taps only switch
 * visibility, so the heights set when the data arrived stay in effect while a section is collapsed
 * and expanded again.
 */
package net.dalnebex.havana.ui.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.BaseActivity;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.view.TopView;
import net.dalnebex.havanacore.AppPrefs;
import net.dalnebex.havanacore.request.ApiRequester;
import net.dalnebex.havanacore.request.RequestBase;
import net.dalnebex.havanacore.request.RequestGetPoints;
import net.dalnebex.havanacore.response.AdPointItem;
import net.dalnebex.havanacore.response.PointSummaryResponse;
import net.dalnebex.havanacore.response.UsedPointItem;

public class EarnMoneyActivity extends BaseActivity {

    /**
     * Its listener is this activity, so the reply to the points request comes back through
     * onSuccess.
     */
    ApiRequester pointsRequester;
    Gson gson;

    TextView balancePoints;
    TextView totalPoints;
    TextView promotionPoints;
    TextView displayPoints;
    TextView installPoints;
    TextView executionPoints;
    TextView videoPoints;
    TextView actionPoints;
    TextView recommendationPoints;
    TextView recommendeePoint;
    TextView recommenderPoint;
    TextView signupPoint;
    TextView eventPoint;
    TextView usedPoints;

    /**
     * One list per detail section; each is filled by its matching set...Points method and shown or
     * hidden by the matching header tap.
     */
    ListView installPointList;
    ListView executionPointList;
    ListView videoPointList;
    ListView actionPointList;
    ListView usedPointList;

    /**
     * In the code shown each of these rows is only shown or hidden together with its section's
     * list, inside the header click handlers.
     */
    View installDaysLimitLayout;
    View executionDaysLimitLayout;
    View videoDaysLimitLayout;
    View actionDaysLimitLayout;
    View usedDaysLimitLayout;
    /**
     * Each arrow shows the up image while its section is expanded and the down image while it is
     * collapsed.
     */
    ImageView installArrow;
    ImageView executionArrow;
    ImageView videoArrow;
    ImageView actionArrow;
    ImageView recommendationArrow;
    ImageView usedArrow;

    View recommendationSubLayout;
    /**
     * The lists last handed in by onSuccess. PointAdapter keeps its own reference to the list it
     * is given, while UsedPointAdapter reads usedList every time it is asked, so usedList has to
     * be assigned before that adapter is attached.
     */
    private ArrayList<AdPointItem> installList;
    private ArrayList<AdPointItem> executionList;
    private ArrayList<AdPointItem> videoList;
    private ArrayList<AdPointItem> actionList;
    private ArrayList<UsedPointItem> usedList;
    TextView checkinPoint;


    /**
     * Sets the list's height to the measured height of every row plus the dividers between them,
     * so the list lays out all its rows at once. For example, three rows of 40 px each with a 2 px
     * divider give 3 × 40 + 2 × 2 = 124 px, and an empty adapter gives 0. A list with no adapter
     * is left as it is, so setAdapter has to come before this call.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // Rows measure at the width the list shows them in, so a long title wraps and its row is
        // counted at its full height. A list still GONE or not laid out yet has no width; the lists
        // span the screen's width, so that is taken instead.
        int listWidth = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.EXACTLY);
        int totalHeight = 0;
        View view = null;
        // Each row is built through the adapter's own getView, with the previous row passed back
        // as the convert view; both adapters in this class inflate a fresh row for every valid
        // index anyway.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            // An UNSPECIFIED height lets each row report the height its content needs instead of
            // fitting a limit.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // dividers sit only between items, so an empty list has none
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // Writing the height into the list's own layout params and requesting layout makes the
        // parent lay the list out again at the new size.
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Hides the loading indicator for any response, but parses only a RequestGetPoints response.
     * data must arrive as JSON text.
     */
    @Override
    public void onSuccess(RequestBase requester, String data) {
        hideLoading();
        if (requester instanceof RequestGetPoints) {
            // Every value below comes from this one parsed result. The recommendation detail
            // object and the five lists are dereferenced directly, so the reply has to contain
            // them.
            PointSummaryResponse dicResult = gson.fromJson(data, PointSummaryResponse.class);
            balancePoints.setText(HavanaUtils.formatNumberString(dicResult.getBalancePoint()));
            // The store's balance check reads the server's balance from here.
            AppPrefs.setTotalEarn(this, dicResult.getBalancePoint());
            // Each amount is shown as the formatted number, a space, then the point_unit string.
            totalPoints.setText(HavanaUtils.formatNumberString(dicResult.getTotalPoint()) + " " + getString(R.string.point_unit));
            promotionPoints.setText(HavanaUtils.formatNumberString(dicResult.getPromotionPoint()) + " " + getString(R.string.point_unit));
            displayPoints.setText(HavanaUtils.formatNumberString(dicResult.getDisplayPoint()) + " " + getString(R.string.point_unit));
            installPoints.setText(HavanaUtils.formatNumberString(dicResult.getInstallPoint()) + " " + getString(R.string.point_unit));
            executionPoints.setText(HavanaUtils.formatNumberString(dicResult.getExecutionPoint()) + " " + getString(R.string.point_unit));
            videoPoints.setText(HavanaUtils.formatNumberString(dicResult.getVideoPoint()) + " " + getString(R.string.point_unit));
            actionPoints.setText(HavanaUtils.formatNumberString(dicResult.getActionPoint()) + " " + getString(R.string.point_unit));
            recommendationPoints.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationPoint()) + " " + getString(R.string.point_unit));
            recommendeePoint.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationDetail().getRecommendeePoint()) + " " + getString(R.string.point_unit));
            recommenderPoint.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationDetail().getRecommenderPoint()) + " " + getString(R.string.point_unit));
            signupPoint.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationDetail().getSignupPoint()) + " " + getString(R.string.point_unit));
            eventPoint.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationDetail().getEventPoint()) + " " + getString(R.string.point_unit));
            checkinPoint.setText(HavanaUtils.formatNumberString(dicResult.getRecommendationDetail().getCheckinPoint()) + " " + getString(R.string.point_unit));
            usedPoints.setText(HavanaUtils.formatNumberString(dicResult.getUsedPoint()) + " " + getString(R.string.point_unit));
            // The lists are set last. Each setter attaches a new adapter and resizes its list,
            // replacing whatever an earlier reply had put there.
            setInstallPoints(dicResult.getInstallPointList());
            setExecutionPoints(dicResult.getExecutionPointList());
            setVideoPoints(dicResult.getVideoPointList());
            setActionPoints(dicResult.getActionPointList());
            setUsedPoints(dicResult.getUsedPointList());
        }

    }


    /**
     * Stores the list, attaches a new adapter over it, then sizes the list view. The sizing must
     * come after setAdapter, because setListViewHeight measures rows through the list's current
     * adapter. The execution, video and action setters repeat these steps for their own lists.
     */
    public void setInstallPoints(ArrayList<AdPointItem> installs) {
        installList = installs;
        installPointList.setAdapter(new PointAdapter(installList));
        setListViewHeight(installPointList);
    }

    public void setExecutionPoints(ArrayList<AdPointItem> executions) {
        executionList = executions;
        executionPointList.setAdapter(new PointAdapter(executionList));
        setListViewHeight(executionPointList);
    }

    public void setVideoPoints(ArrayList<AdPointItem> videos) {
        videoList = videos;
        videoPointList.setAdapter(new PointAdapter(videoList));
        setListViewHeight(videoPointList);
    }

    public void setActionPoints(ArrayList<AdPointItem> actions) {
        actionList = actions;
        actionPointList.setAdapter(new PointAdapter(actionList));
        setListViewHeight(actionPointList);
    }

    /**
     * UsedPointAdapter takes no list argument and reads the usedList field, which is why the field
     * is assigned before the adapter is built.
     */
    public void setUsedPoints(ArrayList<UsedPointItem> useds) {
        usedList = useds;
        usedPointList.setAdapter(new UsedPointAdapter());
        setListViewHeight(usedPointList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById call below looks in this layout, so it has to be set first.
        setContentView(R.layout.activity_home_earn_money);
        ((TopView)findViewById(R.id.topview)).setTitle(getString(R.string.title_activity_earn_money));
        ((TopView)findViewById(R.id.topview)).setBackBtnAction(null);

        balancePoints = (TextView)findViewById(R.id.balance_points);
        totalPoints = (TextView)findViewById(R.id.total_points);
        promotionPoints = (TextView)findViewById(R.id.promotion_points);
        displayPoints = (TextView)findViewById(R.id.display_points);
        installPoints = (TextView)findViewById(R.id.install_points);
        executionPoints = (TextView)findViewById(R.id.execution_points);
        videoPoints = (TextView)findViewById(R.id.video_points);
        actionPoints = (TextView)findViewById(R.id.action_points);
        recommendationPoints = (TextView)findViewById(R.id.recommendation_points);
        recommendeePoint = (TextView)findViewById(R.id.recommendee_point);
        recommenderPoint = (TextView)findViewById(R.id.recommender_point);
        signupPoint = (TextView)findViewById(R.id.signup_point);
        eventPoint = (TextView)findViewById(R.id.event_point);
        usedPoints = (TextView)findViewById(R.id.used_points);
        checkinPoint = (TextView)findViewById(R.id.checkin_point);

        installPointList = (ListView)findViewById(R.id.install_point_list);
        executionPointList = (ListView)findViewById(R.id.execution_point_list);
        videoPointList = (ListView)findViewById(R.id.video_point_list);
        actionPointList = (ListView)findViewById(R.id.action_point_list);
        usedPointList = (ListView)findViewById(R.id.used_point_list);

        installDaysLimitLayout = findViewById(R.id.install_points_days_limit_layout);
        executionDaysLimitLayout = findViewById(R.id.execution_points_days_limit_layout);
        videoDaysLimitLayout = findViewById(R.id.video_points_days_limit_layout);
        actionDaysLimitLayout = findViewById(R.id.action_points_days_limit_layout);
        usedDaysLimitLayout = findViewById(R.id.used_points_days_limit_layout);

        installArrow = (ImageView)findViewById(R.id.install_points_arrow);
        executionArrow = (ImageView)findViewById(R.id.execution_points_arrow);
        videoArrow = (ImageView)findViewById(R.id.video_points_arrow);
        actionArrow = (ImageView)findViewById(R.id.action_points_arrow);
        recommendationArrow = (ImageView)findViewById(R.id.recommendation_points_arrow);
        usedArrow = (ImageView)findViewById(R.id.used_points_arrow);

        // A header tap toggles its list and its days-limit row as a pair. While the list is GONE,
        // a tap shows both and points the arrow up; in any other state it hides both and points
        // the arrow down. The list's height is not recomputed here, so it keeps the size set when
        // the data arrived.
        findViewById(R.id.install_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (installPointList.getVisibility() == View.GONE) {
                    installDaysLimitLayout.setVisibility(View.VISIBLE);
                    installPointList.setVisibility(View.VISIBLE);
                    installArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    installDaysLimitLayout.setVisibility(View.GONE);
                    installPointList.setVisibility(View.GONE);
                    installArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });
        findViewById(R.id.execution_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (executionPointList.getVisibility() == View.GONE) {
                    executionDaysLimitLayout.setVisibility(View.VISIBLE);
                    executionPointList.setVisibility(View.VISIBLE);
                    executionArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    executionDaysLimitLayout.setVisibility(View.GONE);
                    executionPointList.setVisibility(View.GONE);
                    executionArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });
        findViewById(R.id.video_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoPointList.getVisibility() == View.GONE) {
                    videoDaysLimitLayout.setVisibility(View.VISIBLE);
                    videoPointList.setVisibility(View.VISIBLE);
                    videoArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    videoDaysLimitLayout.setVisibility(View.GONE);
                    videoPointList.setVisibility(View.GONE);
                    videoArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });
        findViewById(R.id.action_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionPointList.getVisibility() == View.GONE) {
                    actionDaysLimitLayout.setVisibility(View.VISIBLE);
                    actionPointList.setVisibility(View.VISIBLE);
                    actionArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    actionDaysLimitLayout.setVisibility(View.GONE);
                    actionPointList.setVisibility(View.GONE);
                    actionArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });

        recommendationSubLayout = findViewById(R.id.recommendataion_point_sub_layout);
        // The recommendation header has no list or days-limit row; it toggles only its sub layout
        // and its arrow.
        findViewById(R.id.recommendataion_point_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recommendationSubLayout.getVisibility() == View.GONE) {
                    recommendationSubLayout.setVisibility(View.VISIBLE);
                    recommendationArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    recommendationSubLayout.setVisibility(View.GONE);
                    recommendationArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });

        // The used-points section toggles the same way as the four ad sections, using its own
        // list, days-limit row and arrow.
        findViewById(R.id.used_points_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (usedPointList.getVisibility() == View.GONE) {
                    usedDaysLimitLayout.setVisibility(View.VISIBLE);
                    usedPointList.setVisibility(View.VISIBLE);
                    usedArrow.setImageResource(R.drawable.arrow_yellow_up);
                } else {
                    usedDaysLimitLayout.setVisibility(View.GONE);
                    usedPointList.setVisibility(View.GONE);
                    usedArrow.setImageResource(R.drawable.arrow_yellow_down);
                }
            }
        });


        // load
        pointsRequester = new ApiRequester();
        pointsRequester.setListener(this);
        // Created before the request is sent, because onSuccess parses the reply with it.
        gson = new Gson();

        // The request carries the email and password stored in AppPrefs. The reply is handled in
        // onSuccess, which hides the loading indicator shown after send.
        RequestGetPoints request = new RequestGetPoints();
        request.setUserId(AppPrefs.getEmail(this));
        request.setPassword(AppPrefs.getPassword(this));
        pointsRequester.setUrlAndPost(request.getUrl(), true);
        pointsRequester.send(request);
        showLoading("loading");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Adapter over ad point items. It holds the list given at construction, so assigning a new
     * list to the activity's field later does not change what an existing adapter shows.
     */
    class PointAdapter extends BaseAdapter {

        ArrayList<AdPointItem> points;

        public PointAdapter(ArrayList<AdPointItem> points) {
            this.points = points;
        }

        private String asText (String value) {
            if (value != null && value.length() > 0) {
                return value;
            }
            return value;
        }

        @Override
        public int getCount() {
            // Reads the size of the list it was given, so that list must not be null.
            return points.size();
        }

        @Override
        public Object getItem(int i) {
            return (points.get(i));
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * For an index inside the list it inflates a new row on every call, whatever view is
         * passed in, and fills the title and the formatted point amount. For any other index it
         * returns the passed view unchanged, which can be null.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;

            // 表示内容の準備
            if (i >= 0 && i < points.size()) {
                AdPointItem point = points.get(i);

                v = View.inflate(EarnMoneyActivity.this,
                        R.layout.activity_home_earn_money_point_detail_list_item, null);

                // 項目の表示を設定
                TextView title = (TextView)v.findViewById(R.id.ad_point_list_item_tite);
                TextView pointText = (TextView)v.findViewById(R.id.ad_point_list_item_point);

                asText(point.getDescription());
                title.setText(point.getTitle());
                String pointString = HavanaUtils.formatNumberString(point.getPoint()) + " " + getString(R.string.point_unit);
                pointText.setText(pointString);
            }

            return v;
        }
    }

    /**
     * Adapter over spent-point items. It reads the activity's usedList field on every call instead
     * of holding its own reference, so it shows whatever list that field points to at that moment.
     */
    class UsedPointAdapter extends BaseAdapter {

        private String asText (String value) {
            if (value != null && value.length() > 0) {
                return value;
            }
            return value;
        }

        @Override
        public int getCount() {
            return usedList.size();
        }

        @Override
        public Object getItem(int i) {
            return (usedList.get(i));
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Uses the same row layout as PointAdapter, with the spent item's title and amount in the
         * same two text views.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;

            // 表示内容の準備
            if (i >= 0 && i < usedList.size()) {
                UsedPointItem used = usedList.get(i);

                v = View.inflate(EarnMoneyActivity.this,
                        R.layout.activity_home_earn_money_point_detail_list_item, null);

                // 項目の表示を設定
                TextView title = (TextView)v.findViewById(R.id.ad_point_list_item_tite);
                TextView point = (TextView)v.findViewById(R.id.ad_point_list_item_point);

                title.setText(asText(used.getTitle()));
                String pointString = HavanaUtils.formatNumberString(used.getPoint()) + " " + getString(R.string.point_unit);
                point.setText(pointString);
            }

            return v;
        }
    }
}

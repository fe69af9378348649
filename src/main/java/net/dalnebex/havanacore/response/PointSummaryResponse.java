/*
 * Parses a point summary reply: totals per earning source as strings, a nested breakdown of
 * recommendation and sign-up points, and one item list per source plus a list of used points.
 * Every nested object and list starts non-null, so a reply missing any of those keys still gives
 * something to iterate or read; only the flat totals can be null. Amounts stay as the server's
 * strings, so sums or comparisons need parsing first.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PointSummaryResponse {

    @SerializedName("balance_point")
    String balancePoint;

    @SerializedName("total_point")
    String totalPoint;

    @SerializedName("promotion_point")
    String promotionPoint;

    @SerializedName("display_point")
    String displayPoint;

    @SerializedName("install_point")
    String installPoint;

    @SerializedName("execution_point")
    String executionPoint;

    @SerializedName("video_point")
    String videoPoint;

    @SerializedName("action_point")
    String actionPoint;

    @SerializedName("recommendation_point")
    String recommendationPoint;

    @SerializedName("used_point")
    String usedPoint;

    /**
     * Starts as an empty detail whose own fields are null, so getRecommendationDetail returns an
     * object, not null, for a reply without this key.
     */
    @SerializedName("recommendation_detail")
    RecommendationDetail recommendationDetail = new RecommendationDetail();

    /**
     * The install, execution, video and action totals above each pair with an AdPointItem list
     * from the key with the same prefix.
     */
    @SerializedName("install_point_list")
    ArrayList<AdPointItem> installPointList = new ArrayList<AdPointItem>();

    @SerializedName("execution_point_list")
    ArrayList<AdPointItem> executionPointList = new ArrayList<AdPointItem>();

    @SerializedName("video_point_list")
    ArrayList<AdPointItem> videoPointList = new ArrayList<AdPointItem>();

    @SerializedName("action_point_list")
    ArrayList<AdPointItem> actionPointList = new ArrayList<AdPointItem>();

    /**
     * Used points have their own item type, UsedPointItem, rather than AdPointItem.
     */
    @SerializedName("used_point_list")
    ArrayList<UsedPointItem> usedPointList = new ArrayList<UsedPointItem>();

    public String getBalancePoint() {
        return balancePoint;
    }

    public String getTotalPoint() {
        return totalPoint;
    }

    public String getPromotionPoint() {
        return promotionPoint;
    }

    public String getDisplayPoint() {
        return displayPoint;
    }

    public String getInstallPoint() {
        return installPoint;
    }

    public String getExecutionPoint() {
        return executionPoint;
    }

    public String getVideoPoint() {
        return videoPoint;
    }

    public String getActionPoint() {
        return actionPoint;
    }

    public String getRecommendationPoint() {
        return recommendationPoint;
    }

    public String getUsedPoint() {
        return usedPoint;
    }

    public RecommendationDetail getRecommendationDetail() {
        return recommendationDetail;
    }

    public ArrayList<AdPointItem> getInstallPointList() {
        return installPointList;
    }

    public ArrayList<AdPointItem> getExecutionPointList() {
        return executionPointList;
    }

    public ArrayList<AdPointItem> getVideoPointList() {
        return videoPointList;
    }

    public ArrayList<AdPointItem> getActionPointList() {
        return actionPointList;
    }

    public ArrayList<UsedPointItem> getUsedPointList() {
        return usedPointList;
    }

    /**
     * Static, so it can be created on its own, as the field initializer above and Gson both do.
     */
    public static class RecommendationDetail {

        @SerializedName("recommendee_point")
        String recommendeePoint;

        @SerializedName("recommender_point")
        String recommenderPoint;

        @SerializedName("signup_point")
        String signupPoint;

        @SerializedName("event_point")
        String eventPoint;

        @SerializedName("checkin_point")
        String checkinPoint;

        public String getRecommendeePoint() {
            return recommendeePoint;
        }

        public String getRecommenderPoint() {
            return recommenderPoint;
        }

        public String getSignupPoint() {
            return signupPoint;
        }

        public String getEventPoint() {
            return eventPoint;
        }

        public String getCheckinPoint() {
            return checkinPoint;
        }
    }
}

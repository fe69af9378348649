/*
 * One ad item as Gson reads it from a reply, with every value, dates and costs included, kept as a
 * string under its snake_case key. Each field but packageType also has a setter, so code can fill
 * or change an item outside parsing, while package_type can only arrive from the parsed reply.
 * Gson writes the fields directly rather than through the setters, and a key missing from the
 * reply leaves its field null.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;

/**
 * One ad as the server sends it; the same names are the ad box columns (AdItemManager).
 */
public class ResponseAdItemInfo {

    @SerializedName("content_format")
    String contentFormat;

    @SerializedName("content_type")
    String contentType;

    @SerializedName("content_url")
    String contentUrl;

    @SerializedName("content_url_screen")
    String contentUrlScreen;

    @SerializedName("content_url_icon")
    String contentUrlIcon;

    @SerializedName("description")
    String description;

    /**
     * Kept as the server's text with no format enforced here, so comparing it against a clock
     * needs parsing by the caller; a null means no value was sent.
     */
    @SerializedName("end_date")
    String endDate;

    @SerializedName("iserial")
    String iserial;

    @SerializedName("landing_url")
    String landingUrl;

    /**
     * Both costs are strings, so arithmetic on them needs parsing, and a non-numeric value only
     * surfaces at that point.
     */
    @SerializedName("main_cost")
    String mainCost;

    @SerializedName("package_name")
    String packageName;

    @SerializedName("start_date")
    String startDate;

    @SerializedName("sub_cost")
    String subCost;

    @SerializedName("title")
    String title;

    @SerializedName("type")
    String type;

    @SerializedName("video_url")
    String videoUrl;

    /**
     * Also a string, not a boolean, so a caller tests its text.
     */
    @SerializedName("wait_conversion")
    String waitConversion;

    /**
     * As with every field here, the annotation rather than the Java name sets the key, so renaming
     * a field does not change parsing.
     */
    @SerializedName("tracker_id")
    String trackerId;

    @SerializedName("level")
    String level;

    @SerializedName("partner_cd")
    String partnerCd;

    @SerializedName("package_type")
    String packageType;

    public String getContentFormat() {
        return contentFormat;
    }

    /**
     * Setters only assign; nothing validates or trims, so a value set here is read back unchanged
     * by the matching getter.
     */
    public void setContentFormat(String contentFormat) {
        this.contentFormat = contentFormat;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrlScreen() {
        return contentUrlScreen;
    }

    public void setContentUrlScreen(String contentUrlScreen) {
        this.contentUrlScreen = contentUrlScreen;
    }

    public String getContentUrlIcon() {
        return contentUrlIcon;
    }

    public void setContentUrlIcon(String contentUrlIcon) {
        this.contentUrlIcon = contentUrlIcon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getIserial() {
        return iserial;
    }

    public void setIserial(String iserial) {
        this.iserial = iserial;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getMainCost() {
        return mainCost;
    }

    public void setMainCost(String mainCost) {
        this.mainCost = mainCost;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getSubCost() {
        return subCost;
    }

    public void setSubCost(String subCost) {
        this.subCost = subCost;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getWaitConversion() {
        return waitConversion;
    }

    public void setWaitConversion(String waitConversion) {
        this.waitConversion = waitConversion;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartnerCd() {
        return partnerCd;
    }

    public void setPartnerCd(String partnerCd) {
        this.partnerCd = partnerCd;
    }

    /**
     * There is a getter but no setter, so outside Gson this value can only be read.
     */
    public String getPackageType() {
        return packageType;
    }
}

/*
 * Wraps the inquiry_types array; the list starts empty, so a reply without that key gives an empty
 * list rather than null.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class InquiryTypeListResponse {

    @SerializedName("inquiry_types")
    ArrayList<InquiryType> inquiryTypes = new ArrayList<InquiryType>();

    public ArrayList<InquiryType> getInquiryTypes() {
        return inquiryTypes;
    }
}

/*
 * Wraps the product_list array of ResponseProductInfo; the list starts empty, so a reply without
 * that key leaves an empty list.
 */
package net.dalnebex.havanacore.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ResponseGetProductInfo {

    @SerializedName("product_list")
    ArrayList<ResponseProductInfo> productList = new ArrayList<ResponseProductInfo>();

    public ArrayList<ResponseProductInfo> getProductList() {
        return productList;
    }
}

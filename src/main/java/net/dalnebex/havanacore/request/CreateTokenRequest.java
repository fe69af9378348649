/*
 * Sends a token-creation request as a URL-encoded form body instead of a query string or JSON. As
 * a ConnectionConfigurer, it gets the open HttpURLConnection in prepareConnection and writes id,
 * pwd, udid, adid and ip to the connection's output stream. finishConnection does nothing, and
 * getUrl points at the create_token endpoint under "/index.php".
 */
package net.dalnebex.havanacore.request;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.AppPrefs;

import com.core.android.common.task.ConnectionConfigurer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class CreateTokenRequest extends RequestBase implements ConnectionConfigurer {
    
    /**
     * All five fields go into the form body in prepareConnection, and each must be non-null by
     * then.
     */
    @SerializedName("id") private String id;
    @SerializedName("pwd") private String pwd;
    @SerializedName("udid") private String udid;
    @SerializedName("adid") private String adid;
    @SerializedName("ip") private String ip;

    public CreateTokenRequest() {
        super();
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    
    public void setUdid(String udid) {
        this.udid = udid;
    }
    
    public void setAdid(String adid) {
        this.adid = adid;
    }
    
    public void setIp(String ip) {
        this.ip = ip;
    }
    
    
    /**
     * URLEncoder.encode throws a NullPointerException on a null value, so an unset field fails the
     * whole body here. conn must already allow output, or getOutputStream throws.
     */
    @Override
    public void prepareConnection(HttpURLConnection conn) throws IOException {
        // autoFlush on a PrintWriter only acts on println, printf and format, so the explicit
        // flush below is what pushes the appended body into the stream.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"), true);
        
        // The body is written as key=value pairs joined by "&" in this order. For example, id "a
        // b" becomes "id=a+b&pwd=...".
        writer.append("id=" + URLEncoder.encode(id, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&udid=" + URLEncoder.encode(udid, "UTF-8") 
                + "&adid=" + URLEncoder.encode(adid, "UTF-8") + "&ip=" + URLEncoder.encode(ip, "UTF-8"));
        // The writer is flushed but not closed, so the connection's output stream stays open for
        // the connection code to finish.
        writer.flush();
    }
    
    @Override
    public void finishConnection(HttpURLConnection con) {
    }
    
    
    
    @Override
    public String getUrl() {
        return AppPrefs.apiBaseUrl + "/index.php/api/adyimstore/create_token";
    }


}

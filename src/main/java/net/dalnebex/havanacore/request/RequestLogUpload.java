/*
 * Log upload request that is also a connection configurer, so it fits ApiRequester's non-JSON
 * path, where setPostData supplies the body. prepareConnection writes the crash session id, hash,
 * timestamp and exception text as multipart fields, attaches the log file if a path was set, and
 * finishes the body.
 */
package net.dalnebex.havanacore.request;

import android.text.TextUtils;

import com.core.android.common.task.ConnectionConfigurer;
import com.google.gson.annotations.SerializedName;

import net.dalnebex.havana.MultipartWriter;
import net.dalnebex.havanacore.AppPrefs;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class RequestLogUpload extends RequestBase implements ConnectionConfigurer {
	
	@SerializedName("csid")
	private String crashSessionId;
	@SerializedName("h")
	private String hash;
	@SerializedName("t")
	private String timestamp;
	/**
	 * Serialized as exception in JSON, but written to the multipart body under the field name e.
	 */
	@SerializedName("exception")
	private String exceptionText;
	@SerializedName("logFilePath")
	private String logFilePath;

	@SerializedName("multipart")
	private MultipartWriter multipartBody;


	@Override
	public String getUrl() {
		return AppPrefs.apiBaseUrl + "/api/app/log_upload";
	}
	
	public void setCrashSessionId(String crashSessionId) {
		this.crashSessionId = crashSessionId;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setExceptionText(String exception) {
		this.exceptionText = exception;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}
	
	/**
	 * Nothing is left to do here, because prepareConnection already finishes the multipart body.
	 */
	@Override
	public void finishConnection(HttpURLConnection conn) throws IOException {
		
	}

	@Override
	public void prepareConnection(HttpURLConnection conn) throws IOException {

		// The writer sets the multipart headers, so it is created before anything is written.
		multipartBody = new MultipartWriter(conn, "UTF-8");
		multipartBody.addField("csid", crashSessionId);
		multipartBody.addField("h", hash);
		multipartBody.addField("t", timestamp);
		multipartBody.addField("e", exceptionText);

		// TextUtils.isEmpty is true for both null and "", so in either case no logs part is added
		// and only the four text fields are sent.
		if (!TextUtils.isEmpty(logFilePath)) {
			File file = new File(logFilePath);
			multipartBody.addFile("logs", file);
		}

		multipartBody.finish();
	}
}

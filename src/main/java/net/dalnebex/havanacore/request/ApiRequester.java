package net.dalnebex.havanacore.request;

import android.content.Context;

import com.common.android.lib.http.BaseCommand;
import com.core.android.common.task.ConnectionConfigurer;
import com.common.android.lib.http.HttpCommand;
import com.core.android.common.util.HavanaLog;
import com.google.gson.Gson;

import net.dalnebex.adplus.celengan.R;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havanacore.response.ApiResponse;

/**
 * Builds one HttpCommand per send(), logs the request, and routes the reply to the listener:
 * onSuccess when ret_cd is zero or more, onSpecialFailure for -9999, and onFailure for every other
 * case.
 */
public class ApiRequester {
	/**
	 * Default text, used until setContext receives a non-null context.
	 */
	private static String networkErrorMessage = "Network connection is not stable. Please check WiFi or celluar data status on your device.";
	ApiResponseListener listener;
	String url;
	boolean post;
	private ConnectionConfigurer postData;
	HttpCommand httpCommand;
	private static Context appContext = null;

	public static String getNetworkErrorMessage() {
		return networkErrorMessage;
	}

	// Keeps the context and loads the localized network error message from it.
	public static void setContext(Context context) {
		// A null context is stored, but the previous message text stays in place.
		appContext = context;
		if (appContext != null) {
			networkErrorMessage = appContext.getString(R.string.network_error_dialog_ex_message);
		}
	}


	/**
	 * Sets whether to request json format.<br>
	 * default value is true<br>
	 * <br>
	 *     
	 * if set true, the request object(request parameter) will become json string, and send as the "json" parameter.<br>
	 * if set false, the postData will be set data format directly.
	 * <br>
	 * 
	 * <pre>
	 * e.g) if jsonMode is true<br>
	 * 
	 *      json = json string from request object
	 * </pre>
	 * &nbsp; 
	 * <pre> 
	 * e.g) if jsonMode is false<br>
	 * 
	 *      http post body = postData
	 * </pre>
	 * 
	 * @see #setPostData(ConnectionConfigurer)
	 * @param isJsonMode
	 */
	public void setJsonMode(boolean isJsonMode) {
		jsonMode = isJsonMode;
	}

	private boolean jsonMode = true;

	/**
	 * Set post data.<br>
	 * 
	 * this method have to use after setJsonMode(false).
	 * 
	 * @param connectionConfigurer
	 * @see #setUrlAndPost(String, boolean)
	 * @see #setJsonMode(boolean)
	 */
	public void setPostData(ConnectionConfigurer connectionConfigurer) {
		postData = connectionConfigurer;
	}

	public void setUrlAndPost(String url, boolean isPost) {
		this.url = url;
		post = isPost;
	}

	/**
	 * set apiResponseListener.<br>
	 *   
	 * exceptions will be caught and call Listener.onFailure(int, String). 
	 * @param listener
	 */
	public void setListener(ApiResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * send request for api server
	 * 
	 * @param request
	 */
	public void send(final RequestBase request) {
		final Gson gson = new Gson();
		// The callback reads this local, so a later send() does not change the command it reads.
		final HttpCommand httpCommand = new HttpCommand();
		httpCommand.setJsonMode(jsonMode);
		httpCommand.setUrl(url, post);
		httpCommand.setApiId(request.getRequestId());
		httpCommand.setRequestId(request.getCreatedAt());

		if (jsonMode) {
			//set postData as json string
			httpCommand.addParameter("json", gson.toJson(request));
		} else {
			// This throws before anything is logged or executed, so the listener is never called
			// for this case.
			if (postData == null)
				throw new IllegalArgumentException(
						"it's not jsonMode, but postData didn't set.");
			httpCommand.setConnectionConfigurer(postData);
		}

		if (post) {
			// The body is left out: it may carry passwords.
			HavanaLog.logDebug("HTTP_POST : requestId = "
					+ request.getCreatedAt() + " " + url);
		} else {
			HavanaLog.logDebug("HTTP_GET : requestId = "
					+ request.getCreatedAt() + " " + url);
		}

		// getRequestId() acts as the API number and getCreatedAt() as the request id, matching
		// setApiId and setRequestId above.
		int apiNo = request.getRequestId();
		long requestId = request.getCreatedAt();

		// A request reporting API 3 or 1 must be a UserProfileRequest or an ActivityLogRequest, or
		// the cast throws ClassCastException before execute().
		if (apiNo == 3) {
			UserProfileRequest userProfileRequest = ((UserProfileRequest) request);
			HavanaLog.logRootInfo("[" + requestId + "] req : " + userProfileRequest.getMethod()
					+ " " + userProfileRequest.getLockscreenType());

		} else if (apiNo == 1) {
			ActivityLogRequest activityLogRequest = ((ActivityLogRequest) request);
			HavanaLog.logRootInfo("[" + requestId + "] req : " + activityLogRequest.getType()
					+ " " + activityLogRequest.getMethod() + " "
					+ activityLogRequest.getDirection() + " " + activityLogRequest.getIserial());
		} else {
			HavanaLog.logRootInfo("[" + requestId + "] req : api " + apiNo);
		}

		httpCommand.setOnCompleteListener(new BaseCommand.OnCompleteListener() {

			@Override
			public void onComplete(BaseCommand response) {
				ApiResponse apiRsp = null;

				try {
					// Gson returns null for null or empty text, which goes to the empty-response
					// branch. Malformed JSON throws and is handled by the catch below.
					apiRsp = gson.fromJson(httpCommand.getResponseText(),
									ApiResponse.class);
					long requestId = request.getCreatedAt();

					if (apiRsp != null && apiRsp.getRetCd() >= 0) {

						HavanaLog.logInfo("apiId = " + request.getRequestId()
								+ " , requestId = " + request.getCreatedAt()
								+ " , ret_cd = " + apiRsp.getRetCd()
								+ ", url = " + request.getUrl() + ", ret_msg = "
								+ httpCommand.getResponseText());

						HavanaLog.logRootInfo("[" + requestId + "] res : " + httpCommand.getResponseCode() + " / " +
								apiRsp.getRetCd());

						listener.onSuccess(request,
								httpCommand.getResponseText());

					} else if (apiRsp != null) {

						HavanaLog.logDebug("apiId = " + request.getRequestId()
								+ " , requestId = " + request.getCreatedAt()
								+ " , ret_cd = " + apiRsp.getRetCd()
								+ ", url = " + request.getUrl() + ", ret_msg = "
								+ httpCommand.getResponseText());

						HavanaLog.logRootError("[" + requestId + "] err : " + apiRsp.getRetCd() + " / " + apiRsp.getRetMsg());
						
						// -9999 passes the raw server message to onSpecialFailure and skips
						// buildErrorMessage.
						if (apiRsp.getRetCd() == -9999)
						{
							listener.onSpecialFailure(apiRsp.getRetCd(), apiRsp.getRetMsg());
						}
						else
						{
							String message = buildErrorMessage(apiRsp.getRetCd(), apiRsp.getRetMsg());
							
							listener.onFailure(apiRsp.getRetCd(), message);
						}
						
					} else {
						// -10001 falls in the network range, so the message becomes the network
						// text followed by "(apiId, -10001)".
						String message = buildErrorMessage( -10001, ApiRequester.networkErrorMessage );

						HavanaLog.logDebug("command.getResponseText() = "
									+ httpCommand.getResponseText());
						HavanaLog.logDebug("apiId = " + request.getRequestId()
								+ " , requestId = " + request.getCreatedAt()
								+ " , ret_cd = -10001"
								+ ", url = " + request.getUrl() + ", ret_msg = "
								+ message);
						
						HavanaLog.logRootError("[" + requestId + "] err : Empty response / " +
								request.getUrl());
						
						listener.onFailure(-10001, message);

					}
				} catch (Exception e) {
					e.printStackTrace();
					int errorCode = HavanaUtils.toErrorCode(e);
					String message = buildErrorMessage( errorCode, ApiRequester.networkErrorMessage );

					HavanaLog.logDebug(e.getMessage());
					HavanaLog.logDebug("command.getResponseText() = "
							+ httpCommand.getResponseText());
					HavanaLog.logDebug("apiId = " + request.getRequestId()
							+ " , requestId = " + request.getCreatedAt()
							+ " , ret_cd = " + errorCode
							+ ", url = " + request.getUrl() + ", ret_msg = "
							+ message);
					
					HavanaLog.logRootError("[" + request.getCreatedAt() + "] err : " + e + " / " +
							e.getMessage());
					
					listener.onFailure(errorCode,
							message);

				}

			}

			// Code -8888 keeps the message as is; codes from -20001 to -10001 use the network error message.
			private String buildErrorMessage(int retCd, String retMsg) {
				
				if (retCd == -8888) return retMsg;
				
				// The range -20001 to -10001 is inclusive. For example, retCd -10005 on API 7
				// gives "<network text>(7, -10005)" and ignores retMsg.
				if (retCd <= -10001 && retCd >= -20001 )
				{
					StringBuilder message = new StringBuilder();
					// When a context is set, the resource is read again. Otherwise the static text
					// is used.
					if (ApiRequester.appContext != null) 
					{
						message.append( appContext.getString(R.string.network_error_dialog_ex_message) );
					}
					else
					{
						message.append( networkErrorMessage );
					}
					
					message.append("(").append(request.getRequestId()).append(", ").append(retCd).append(")");
					return message.toString();
				}
				
				// String.valueOf turns a null retMsg into "null". For example, retCd -3 with "Bad
				// id" on API 5 gives "Bad id(5, -3)".
				StringBuilder message = new StringBuilder(String.valueOf(retMsg));
				message.append("(");
				message.append(request.getRequestId());
				message.append(", ");
				message.append(retCd);
				message.append(")");
				return message.toString();
			}

		});

		// The completion listener is attached before execute(), so it is already in place when the
		// command runs.
		httpCommand.execute();

	}
}

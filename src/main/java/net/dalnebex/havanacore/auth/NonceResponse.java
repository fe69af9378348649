/*
 * A response that carries a single nonce string, filled from the JSON key "nonce" and exposed
 * read-only through getNonce.
 */
package net.dalnebex.havanacore.auth;

import com.google.gson.annotations.SerializedName;

import net.dalnebex.havanacore.api.response.BaseResponse;

public class NonceResponse extends BaseResponse {
	@SerializedName("nonce")
	String nonce;
	
	public NonceResponse() {
	}

	public String getNonce() {
		return nonce;
	}

}

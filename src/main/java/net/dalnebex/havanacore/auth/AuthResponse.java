/*
 * A response type that adds no fields of its own to BaseResponse and is built through a public
 * no-argument constructor.
 */
package net.dalnebex.havanacore.auth;

import net.dalnebex.havanacore.api.response.BaseResponse;

public class AuthResponse extends BaseResponse {
	
	public AuthResponse() {
	}

}

package net.dalnebex.havanacore.auth;

/**
 * Reply of /v2/auth/login; it carries the same account fields as LoginResponse.
 */
public class JoinResponse extends LoginResponse {
}

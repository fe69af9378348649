/*
 * Declares two callbacks that receive an HttpURLConnection, for preparing and finishing it; both
 * may throw IOException.
 */
package com.core.android.common.task;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface ConnectionConfigurer {

    public void prepareConnection(HttpURLConnection connection) throws IOException;

    public void finishConnection(HttpURLConnection connection) throws IOException;

}

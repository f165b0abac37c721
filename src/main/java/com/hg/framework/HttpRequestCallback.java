package com.hg.framework;

/**
 * Receives the result of FrameworkWrapper.httpGetRequest, on the background thread that made the
 * request.
 */
public interface HttpRequestCallback
{
	/**
	 * @param statusCode the HTTP status, or 0 if the request failed
	 * @param data the response body, or null
	 */
	public void onRequestFinished(int statusCode, byte[] data);
}

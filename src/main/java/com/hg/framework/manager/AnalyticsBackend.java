package com.hg.framework.manager;

/**
 * Interface of an analytics backend. Implementations are created by AnalyticsManager through
 * reflection and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface AnalyticsBackend {

	public void init();

	public void dispose();

	/**
	 * The overloads differ only in the data sent along with the event; every backend must
	 * implement all five.
	 */
	public void logEvent(String eventName);

	public void logEvent(String eventName, int value);

	public void logEvent(String eventName, String parameter, int value);

	public void logEvent(String eventName, String parameter, String value);

	public void logEvent(String eventName, String parameter, String value, int intValue);

	public void enterView(String viewName);
}

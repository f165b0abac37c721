package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Handles and manages analytics backends.
 * 
 */
public class AnalyticsManager {
	/**
	 * Backends are stored by name; creating one again with the same name replaces the old entry
	 * without disposing it.
	 */
	private static HashMap<String, AnalyticsBackend> sBackends = new HashMap<String, AnalyticsBackend>();
		
	
	/**
	 * Creates the analytics backend
	 * 
	 * @param backendName	Name of the backend used in future operations
	 * @param backendClass	Full qualfied class name of the backend
	 * @param parameters	Map of parameters to configure the backend, null or empty to use only standard parameters
	 * 
	 * @return true on success
	 */
	public static boolean create(String backendName, String backendClass, HashMap<String, String> parameters)
	{
		// Any error during reflection only prints a stack trace, so false is the only sign of
		// failure.
		AnalyticsBackend backend = createBackend(backendName, backendClass, parameters);
		
		if (backend != null)
		{
			sBackends.put(backendName, backend);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Initializes the analytics backend
	 */
	public static void init(String backendName)
	{
		// Like the other operations, an unknown name is silently ignored.
		final AnalyticsBackend backend = sBackends.get(backendName);
		if (backend == null)
			return;
		// Backend calls always run on the UI thread, so callers may be on any thread.
		FrameworkWrapper.getActivity().runOnUiThread(
				new Runnable() {					
					public void run() {
						backend.init();
					}
				});
	}
	
	/**
	 * Disposes the analytics backend
	 */
	public static void dispose(String backendName)
	{
		// Removing from the map happens at once, so later calls ignore this name even before the
		// disposal runs.
		final AnalyticsBackend backend = sBackends.remove(backendName);
		
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(
					new Runnable() {					
						public void run() {
							backend.dispose();
						}
					});
		}
	}
	
	/**
	 * Logs an event.
	 * 
	 * @param eventName		name of the event to log
	 */
	public static void logEvent(String backendName, final String eventName)
	{
		// Calls for an unknown or disposed backend name are silently dropped.
		final AnalyticsBackend backend = sBackends.get(backendName);
		
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.logEvent(eventName); 
					}
				});
		}
	}
	
	/**
	 * Logs an event with a numeric value.
	 * 
	 * @param eventName		name of the event to log
	 * @param eventValue	value to be sent
	 */
	public static void logEventWithValue(String backendName, final String eventName, final int eventValue)
	{
		final AnalyticsBackend backend = sBackends.get(backendName);
		
		if (backend != null)
		{
			// The parameters are final so they can be captured by the task queued on the UI
			// thread.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.logEvent(eventName, eventValue); 
					}
				});
		}
	}
	
	/**
	 * Logs an event with a string parameter.
	 * 
	 * @param eventName		name of the event to log
	 * @param parameterName	name of the parameter
	 * @param parameterValue value of the parameter
	 */
	public static void logEventWithStringParameter(String backendName, final String eventName, final String parameterName, final String parameterValue)
	{
		final AnalyticsBackend backend = sBackends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.logEvent(eventName, parameterName, parameterValue); 
					}
				});
		}
	}
	
	/**
	 * Logs an event with a integer parameter.
	 * 
	 * @param eventName		name of the event to log
	 * @param parameterName	name of the parameter
	 * @param parameterValue value of the parameter
	 */
	public static void logEventWithIntegerParameter(String backendName, final String eventName, final String parameterName, final int parameterValue)
	{
		final AnalyticsBackend backend = sBackends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.logEvent(eventName, parameterName, parameterValue); 
					}
				});
		}
	}
	
	/**
	 * Logs an event with a string parameter and a integer value.
	 * 
	 * @param eventName		name of the event to log
	 * @param parameterName	name of the parameter
	 * @param parameterValue value of the parameter
	 * @param eventValue	numeric value to be sent
	 */
	public static void logEventWithStringParameterAndValue(String backendName, final String eventName, final String parameterName, final String parameterValue, final int eventValue)
	{
		final AnalyticsBackend backend = sBackends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.logEvent(eventName, parameterName, parameterValue, eventValue); 
					}
				});
		}
	}
	
	/**
	 * Logs an entered view.
	 * 
	 * @param viewName		name of the view
	 */
	public static void enterView(String backendName, final String viewName)
	{
		final AnalyticsBackend backend = sBackends.get(backendName);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
					public void run() {
						backend.enterView(viewName); 
					}
				});
		}
	}
	
	
	/**
	 *  Try to load the analytics backend class and instantiate the backend
	 *  
	 *  @param className	the fully qualified name of the backend class
	 *  
	 *  @return the analytics backend instance or null, if any error occurred
	 */
	private static AnalyticsBackend createBackend(String adBackendName, String className, HashMap<String, String> params)
	{
		AnalyticsBackend backend = null;
		
		// try to create an instance of the given class
		try {
			@SuppressWarnings("unchecked")
			Class<AnalyticsBackend> clazz = (Class<AnalyticsBackend>) Class.forName(className);
			
			// check backend constructor
			Constructor<AnalyticsBackend> constructor = clazz.getConstructor(String.class, HashMap.class);
			backend = constructor.newInstance(adBackendName, params);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return backend;
	}


	/**
	 * Kept for symmetry with AdManager.configure; analytics backends send no native callbacks.
	 */
	public static void configure(int mCallbackObject) {
		// nothing to configure
		
	}
}

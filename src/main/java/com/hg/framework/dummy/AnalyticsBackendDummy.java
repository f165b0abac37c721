package com.hg.framework.dummy;

import com.hg.framework.manager.AnalyticsBackend;

import java.util.HashMap;

/**
 * Dummy interface implementation of an analytics backend.
 *
 * @hide
 */
public class AnalyticsBackendDummy implements AnalyticsBackend {

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier
	 * @param properties the properties
	 */
	public AnalyticsBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void logEvent(String event) {		
	}

	@Override
	public void logEvent(String event, int duration) {
	}

	@Override
	public void logEvent(String event, String label, int value) {
	}

	@Override
	public void logEvent(String event, String label, String value) {
	}

	@Override
	public void logEvent(String category, String action, String label, int value) {
	}

	@Override
	public void enterView(String view) {
	}
}

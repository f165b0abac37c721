package com.hg.framework.manager;

/**
 * Kind of a dialog request. Passed to DialogManager as ordinal(), so the order is the code.
 */
public enum DialogRequestType {
	/**
	 * A request the backend may turn down, e.g. while its timeout runs.
	 */
	DIALOG_REQUEST_TYPE_DEFAULT,
	/**
	 * A request the user asked for.
	 */
	DIALOG_REQUEST_TYPE_CUSTOM,
	/**
	 * A request that should show the dialog whatever the backend's state.
	 */
	DIALOG_REQUEST_TYPE_FORCED
}

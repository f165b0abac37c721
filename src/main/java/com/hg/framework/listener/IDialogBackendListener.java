package com.hg.framework.listener;

/**
 * Callback from a dialog backend when the user pressed one of its buttons.
 */
public interface IDialogBackendListener {

	/**
	 * @param moduleIdentifier Identification string of the module
	 * @param button Number of the pressed button, as the backend reports it
	 */
	public void onDialogButtonPressed(String moduleIdentifier, int button);
}

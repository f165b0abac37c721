package com.hg.framework.manager;

/**
 * Interface of a dialog backend. Implementations are created by DialogManager through reflection
 * and need a public (String, HashMap&lt;String, String&gt;) constructor.
 */
public interface DialogBackend {

	/**
	 * checkShowDialog asks whether a request type would show the dialog without showing it, so
	 * callers can test before requesting.
	 */
	public void init();

	public void dispose();

	/**
	 * @return true if the backend shows its dialog
	 */
	public boolean requestDialog(DialogRequestType requestType);

	/**
	 * @return true if a request of this type would show the dialog now
	 */
	public boolean checkShowDialog(DialogRequestType requestType);

	/**
	 * Acts as if the user pressed the given button of the dialog.
	 */
	public void sendDialogButtonPressed(int buttonNumber);
}

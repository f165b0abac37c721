package com.hg.framework.dummy;

import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

/**
 * Dummy implementation of a dialog backend.
 *
 * @hide
 */
public class DialogBackendDummy implements DialogBackend {

	/**
	 * Default constructor.
	 * 
	 * @param moduleIdentifier the module identifier for this backend
	 * @param properties the backend properties
	 */
	public DialogBackendDummy(String moduleIdentifier, HashMap<String, String> properties) {
	}
	
	@Override
	public void init() {
	}
	
	@Override
	public void dispose() {
	}
	
	/**
	 * Never shows anything, and its false result agrees with checkShowDialog.
	 */
	@Override
	public boolean requestDialog(DialogRequestType requestType) {
		return false;
	}
	
	@Override
	public boolean checkShowDialog(DialogRequestType requestType) {
		// Always false, so callers never wait on a dialog from this backend.
		return false;		
	}
	
	/**
	 * Presses are ignored, and no button event is sent to DialogManager.
	 */
	@Override
	public void sendDialogButtonPressed(int buttonType) {		
	}
}

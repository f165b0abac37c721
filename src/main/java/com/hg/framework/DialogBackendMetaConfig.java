package com.hg.framework;

import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * This back-end will use the dialogs from other back-ends based on a probability configuration. It does it by storing
 * an array list that keeps information about all back-ends and as many references as their probability is. The order
 * is shuffled although the references always stay the same so the back-ends won't get bias.<br><br>
 * 
 * Because a back-end might not be able to show a dialog even if it is requested, meaning there is no dialog at the moment,
 * this class will try {@link #mMaxAttempts} different back-ends if there is no dialog for the first back-end.<br><br> 
 */
public class DialogBackendMetaConfig implements DialogBackend
{
	/**
	 * This is the key that every backend needs to have. The full key is made out of <code>backend.n</code> where
	 * <code>n</code> is a number and starts with 0. If there is no key for a certain number the configuration is ended there.
	 */
	private static final String BACKEND_KEY_BACKEND_ID			= "backend.";
	
	/**
	 * This is appended to a back-end's name to form the key that holds the weight at which the back-end will be used.
	 */
	private static final String BACKEND_KEY_BACKEND_WEIGHT		= ".weight";
	
	/**
	 * This is an index that is saved to know which backend to take.
	 */
	private int mBackendIndex = 0;

	/**
	 * This is the max amount of dialog back-ends that are checked when checking if a dialog can be shown.
	 */
	private int mMaxAttempts = 0;

	/**
	 * The distinct module types that have a weight above 0.
	 */
	private ArrayList<String> mModuleTypes = new ArrayList<String>();

	/**
	 * This is the the final list which includes the back-ends with the given probability.
	 */
	private ArrayList<String> mBackendList = new ArrayList<String>();
	
	/**
	 * This is the backend that is currently active, taken from the {@link #mBackendList}. This is
	 * the one will be used for a new request.
	 */
	private String mCurrentBackend; 

	/**
	 * Constructor.
	 * 
	 * @param moduleName The name that uniquely identifies the back-end instance.
	 * @param backendProperties The back-end's properties.
	 */
	public DialogBackendMetaConfig(String moduleName, HashMap<String, String> backendProperties) 
	{
		// Backends are listed under the key "backend.n" where n is a number and starts with 0. Their weight is read from "<backend>.weight" and defaults to 0.
		String key = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + 0, backendProperties, null);
		// Reads backend.0, backend.1 and so on until the first missing key; numbers after a gap
		// are ignored.
		for(int i = 0; key != null; i++)
		{
			int weight = FrameworkWrapper.getIntegerProperty(key + BACKEND_KEY_BACKEND_WEIGHT, backendProperties, 0);

			// Each backend is added weight times, so with weights 3 and 1 the shuffled list has
			// four entries and the first backend is picked 3 of 4 times.
			if(weight > 0)
			{
				mModuleTypes.add(key);
				for(int j = 0; j < weight; j++)
				{
					mBackendList.add(key);
				}
			}

			key = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + (i + 1), backendProperties, null);
		}
		
		// Set the index to initial value
		mBackendIndex = 0;
		
		// if no backends are found we don't need to handle the backend list.
		if(!mBackendList.isEmpty())
		{
			// Shuffling spreads selection while keeping each backend's share equal to its weight.
			Collections.shuffle(mBackendList);
			
			mCurrentBackend = mBackendList.get(mBackendIndex);
			
			// At most two distinct backends are tried per check, fewer when only one is
			// configured.
			mMaxAttempts = 2;
			if(mMaxAttempts > mModuleTypes.size())
			{
				mMaxAttempts = mModuleTypes.size();
			}
		}
	}

	/* 
	 * Calls init on all inner modules.
	 * 
	 * @see com.hg.framework.manager.DialogBackend#init()
	 */
	@Override
	public void init()
	{		
		for(String item : mModuleTypes) 
		{
			DialogManager.init(item);
		}
	}

	/*
	 * Clears the lists and removes references to make it ready for GC.
	 * 
	 * @see com.hg.framework.manager.DialogBackend#dispose()
	 */
	@Override
	public void dispose()
	{
		// After dispose the lists are null, so any further request throws.
		mModuleTypes.clear();
		mBackendList.clear();
		
		mModuleTypes = null;
		mBackendList = null;
	}

	/*
	 * Requests a dialog from the inner module.
	 * 
	 * @param type The type of the dialog to request.
	 * @return returning true if a dialog was requested successful. 
	 * 
	 * @see com.hg.framework.manager.DialogBackend#requestDialog(com.hg.framework.manager.DialogRequestType)
	 */
	@Override
	public boolean requestDialog(DialogRequestType type)
	{
		if(checkShowDialog(type))
		{
			// checkShowDialog has just set mCurrentBackend to the backend that said yes, so the
			// request goes to that one.
			return DialogManager.requestDialog(mCurrentBackend, type.ordinal());
		}
		else
		{
			return false;
		}
	}

	/*
	 * Checks if one of the inner modules can show a dialog. 
	 * 
	 * @param type The type of the dialog to request.
	 * @return returning true if a module can show a dialog of this type.
	 *  
	 * @see com.hg.framework.manager.DialogBackend#checkShowDialog(com.hg.framework.manager.DialogRequestType)
	 */
	@Override
	public boolean checkShowDialog(DialogRequestType type)
	{
		// With no weighted backends mMaxAttempts is 0, so this returns false without touching the
		// empty list.
		int attemptsLeft = mMaxAttempts;
		ArrayList<String> checkedDialogs = new ArrayList<String>();
		
		while(attemptsLeft > 0)
		{
			mCurrentBackend = mBackendList.get(mBackendIndex);
			mBackendIndex++;
			if(mBackendIndex >= mBackendList.size())
			{
				mBackendIndex = 0;
			}

			// Repeated entries of a backend that already failed are skipped without using up an
			// attempt, so a distinct backend is tried next.
			if(checkedDialogs.contains(mCurrentBackend))
			{
				continue;
			}

			attemptsLeft--;
				
			if(DialogManager.checkShowDialog(mCurrentBackend, type.ordinal()))
			{
				return true;
			}
			else
			{
				checkedDialogs.add(mCurrentBackend);
			}
		}
		
		return false;
	}

	/*
	 * Send the result of the dialog clicked to the inner module. 
	 * 
	 * @param buttonId The id that specifies which button was clicked on the dialog.
	 * 
	 * @see com.hg.framework.manager.DialogBackend#sendDialogButtonPressed(int)
	 */
	@Override
	public void sendDialogButtonPressed(int buttonId)
	{
		// Goes to whichever backend was chosen last, so it assumes no other check ran after the
		// dialog was shown.
		DialogManager.sendDialogButtonPressed(mCurrentBackend, buttonId);
	}
}

/*
 * Spreads interstitial requests over several other interstitial backends by weight, acting itself
 * as one backend and as a listener for them. The constructor builds a shuffled list in which each
 * configured backend appears once per unit of weight. requestInterstitial picks an entry and asks
 * InterstitialManager to load it, and the failure callback moves on to another backend until the
 * attempt limit is reached. mCurrentBackend, mIsRequestPending and mFailedItems carry one request
 * cycle across these calls. Callbacks reach this object only after init registers it with
 * InterstitialManager.
 */
package com.hg.framework;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class InterstitialBackendMetaConfig extends AbstractInterstitialBackend implements IInterstitialBackendListener
{
	//==========================================================================================
	// Constants
	//==========================================================================================
	private final static String LOG_TAG = "IntersititialBackendMetaConfig";

	/**
	 * Backends are read as backend.0, backend.1 and so on, with each one's weight under
	 * <identifier>.weight; the scan stops at the first missing index, so entries after a gap are
	 * never read.
	 */
	private final static String BACKEND_KEY_BACKEND_ID	= "backend.";
	private final static String BACKEND_KEY_BACKEND_WEIGHT = ".weight";
	
	//==========================================================================================
	// Data members
	//==========================================================================================
	private ArrayList<String> mModuleTypes;
	private int mBackendIndex = 0;
	private ArrayList<String> mBackendList;
	private int mMaxAttempts = 0;
	/**
	 * Failure callbacks counted in the current cycle, compared against mMaxAttempts.
	 */
	private int mCurrentAttempts = 0;
	private String mCurrentBackend;
	private boolean mIsRequestPending = false;
	private ArrayList<String> mFailedItems;
	
	//==========================================================================================
	// Constructors
	//==========================================================================================
	public InterstitialBackendMetaConfig(String module_identifier, HashMap<String, String> properties)
	{
		super(module_identifier, properties);
		mLogTag = LOG_TAG;
	
		mModuleTypes 		= new ArrayList<String>();
		mBackendList		= new ArrayList<String>();
		mFailedItems 		= new ArrayList<String>();
		
		String currentBackendIdentifier	= FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + 0, properties, null);
		int idx							= 0;
		while (currentBackendIdentifier != null)
		{
			// A weight of 0, or none at all, drops the backend. Example: A with weight 3 and B
			// with weight 1 give the list [A, A, A, B] and module types [A, B], so after shuffling
			// A is picked about three times in four.
			final int weight = FrameworkWrapper.getIntegerProperty(currentBackendIdentifier + BACKEND_KEY_BACKEND_WEIGHT, properties, 0);
			if (weight > 0)
			{
				mModuleTypes.add(currentBackendIdentifier);
				for (int index = 0; index < weight; index++)
				{
					mBackendList.add(currentBackendIdentifier);
				}
			}
			currentBackendIdentifier = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACKEND_ID + ++idx, properties, null);
		}


		mBackendIndex = 0;
		if (!mBackendList.isEmpty())
		{
			Collections.shuffle(mBackendList);
			mCurrentBackend		= mBackendList.get(mBackendIndex);
			mIsRequestPending	= false;
			mCurrentAttempts	= 0;
			// At most two requests per cycle, fewer when the list is shorter: a single entry
			// allows one attempt. An empty list leaves mCurrentBackend null and mMaxAttempts 0.
			mMaxAttempts		= 2;
			if (mMaxAttempts > mBackendList.size())
			{
				mMaxAttempts = mBackendList.size();
			}
		}
	}


	//==========================================================================================
	// Methods IInteretitialBackend
	//==========================================================================================
	@Override
	public void init()
	{
		super.init();
		InterstitialManager.registerBackendListener(this);

		for(String type:mModuleTypes)
		{
			InterstitialManager.init(type);
		}
	}
	
	@Override
	public void showInterstitial() {
		// Without a ready ad, a dismissal is fired for the current backend instead of a show; that
		// identifier may be null or empty.
		if (mCurrentBackend != null && InterstitialManager.isInterstitialReady(mCurrentBackend))
		{
			InterstitialManager.showInterstitial(mCurrentBackend);
		}
		else
		{
			InterstitialManager.fireOnInterstitialDismissed(mCurrentBackend);
		}
	}

	@Override
	public void requestInterstitial() {
		// A call while a request is outstanding is ignored; the cycle state below is reset only
		// when none is pending.
		if(mIsRequestPending)
		{
			return;
		}
		if (mFailedItems == null)
		{
			mFailedItems = new ArrayList<String>();
		}
		else
		{
			mFailedItems.clear();
		}
		mCurrentAttempts = 0;
		mIsRequestPending = false;
		if(selectNextPlatform())
		{
			mIsRequestPending = true;
			InterstitialManager.requestInterstitial(mCurrentBackend);
		}
		else
		{
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
	}
	
	
	private boolean selectNextPlatform()
	{
		if (mBackendList == null)
		{
			return false;
		}
		// The index moves one step before the scan, so successive cycles start at different
		// entries: with four entries and index 0 the scan begins at 1, and from the last entry it
		// wraps to 0.
		if (++mBackendIndex >= mBackendList.size())
		{
			mBackendIndex = 0;
		}

		// The scan runs only to the end of the list and does not wrap, and mBackendIndex stays at
		// its start point rather than at the match. Because the list repeats identifiers, every
		// copy of a failed backend is skipped.
		for (int index = mBackendIndex; index < mBackendList.size(); index++)
		{
			mCurrentBackend = mBackendList.get(index);

			// check already-failed-list
			if (mFailedItems == null || !mFailedItems.contains(mCurrentBackend))
			{				
				return true;
			}
		}

		// An empty string, not null, marks that nothing was found; an empty list also ends here.
		mCurrentBackend = "";
		return false;
	}

	@Override
	public boolean isInterstitialReady() 
	{
		if(mCurrentBackend != null)
		{
			return InterstitialManager.isInterstitialReady(mCurrentBackend);
		}
		return false;
	}

	/**
	 * Requests and shows go through the public overrides above via InterstitialManager, so these
	 * base hooks report nothing ready, no status and no show.
	 */
	@Override
	protected boolean hasInterstitialReady() {
		return false;
	}
	@Override
	protected InterstitialManager.InterstitialRequestStatus doRequestInterstitial() {
		return null;
	}
	@Override
	protected boolean doShowInterstitial() {
		return false;
	}

	@Override
	public void onInterstitialReceived(String moduleIdentifier) {
		// Only the backend this instance requested ends its request.
		if (moduleIdentifier.equals(mCurrentBackend))
		{
			mIsRequestPending = false;
		}
	}

	@Override
	public void onRewardedInterstitialReceived(String moduleIdentifier, int reward) {
		if (moduleIdentifier.equals(mCurrentBackend))
		{
			mIsRequestPending = false;
		}
	}
	@Override
	public void onFailedToReceiveInterstitial(String moduleIdentifier,
			InterstitialManager.InterstitialErrors error) {
		// Counts only failure callbacks from the backend this instance requested while its
		// request is pending.
		if (!mIsRequestPending || !mCurrentBackend.equals(moduleIdentifier))
		{
			return;
		}
		// With mMaxAttempts 2, the first failure gives 1 < 2, so the backend is marked failed and
		// another is requested; the second failure ends the cycle.
		mCurrentAttempts += 1;
		if (mCurrentAttempts < mMaxAttempts)
		{
			if(mFailedItems != null)
			{
				mFailedItems.add(mCurrentBackend);
			}
			if(selectNextPlatform())
			{
				InterstitialManager.requestInterstitial(mCurrentBackend);
			}
			else
			{
				mIsRequestPending = false;
			}			
		}
		else
		{
			mIsRequestPending = false;
		}		
	}

	@Override
	public void onPresentInterstitial(String moduleidentifier) {
		// Interstitial is shown at the moment
	}

	@Override
	public void onInterstitialDismissed(String moduleIdentifier) {
		// module has been dismissed
			
	}
	@Override
	public void onRewardedInterstitialFinished(String moduleIdentifier,
			int reward) {
	}
	@Override
	public void onLeaveApplication(String moduleIdentifier) {
		// the user left for the advertiser; the backends stay in use
	}

	@Override
	public void dispose() {
		// Unregistering first keeps callbacks away from the lists dropped below. Afterwards
		// selectNextPlatform sees a null list, so a later request made with none pending reports
		// no fill.
		InterstitialManager.unregisterBackendListener(this);	
		
		if(mModuleTypes != null)
		{
			mModuleTypes.clear();
			mModuleTypes = null;
		}
		if (mBackendList != null)
		{
			mBackendList.clear();
			mBackendList = null;
		}
		if (mFailedItems != null)
		{
			mFailedItems.clear();
			mFailedItems = null;
		}
	}
}

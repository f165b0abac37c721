package com.hg.framework.manager;

import android.os.Handler;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.InterstitialManager.InterstitialErrors;
import com.hg.framework.manager.InterstitialManager.InterstitialRequestStatus;

import java.util.HashMap;

/**
 * Abstract interstitial module, which provides a simple framework for implementing interstitial
 * providers. Subclasses only need to worry about implementing the abstract methods.
 */
public abstract class AbstractInterstitialBackend implements InterstitialBackend {

	protected boolean mEnableDebugLogs;
	protected float mRequestTimeout;
	protected String mLogTag, mModuleIdentifier;

	protected boolean mIsInitialized = false;
	/**
	 * True while mRequestTimer is posted; cleared once it fires or is cancelled.
	 */
	private boolean mCancelTaskScheduled;
	protected boolean mHasInterstitialReady;
	/**
	 * True from sending a request until a result, failure or timeout; while set, further requests
	 * are ignored.
	 */
	protected boolean mHasPendingRequest;
	private Handler mHandler;
	private Runnable mRequestTimer, mCancelRequestTimer;

	/**
	 * Creates a new module.
	 * 
	 * @param moduleIdentifier Identification string for the module
	 * @param properties A list of properties defining how the backend operates
	 */
	public AbstractInterstitialBackend(String moduleIdentifier, HashMap<String, String> properties) {
		// Fires after mRequestTimeout seconds without a result and reports the pending request as
		// a network error.
		mRequestTimer = new Runnable() {
			@Override
			public void run() {
				if (mEnableDebugLogs)
					FrameworkWrapper.logDebug(new StringBuffer().append(mLogTag).append("(").
							append(mModuleIdentifier).append("): cancelRequest()\n").
							append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

				mCancelTaskScheduled = false;
				mHasInterstitialReady = false;
				if (mHasPendingRequest) {
					mHasPendingRequest = false;
					InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
				}
			}
		};

		mCancelRequestTimer = new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread, since the removal must match the handler's queue.
				mHandler.removeCallbacks(mRequestTimer);
				mCancelTaskScheduled = false;
			}
		};

		mModuleIdentifier = moduleIdentifier;
		mLogTag = "";
		mEnableDebugLogs = false;
		mHasInterstitialReady = false;
		mRequestTimeout = 20f;
		mHasPendingRequest = false;
		mCancelTaskScheduled = false;
	}

	public void init() {
		// The Handler binds to the calling thread's looper, so init() must run on a looper thread,
		// and timers post there.
		mHandler = new Handler();

		mIsInitialized = true;
	}

	public void dispose() {
	}

	public void requestInterstitial() {
		if (!mIsInitialized)
			return;

		if (mEnableDebugLogs)
			FrameworkWrapper.logDebug(new StringBuffer().append(mLogTag).append("(").
					append(mModuleIdentifier).append("): requestInterstitial()\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

		if (!mHasPendingRequest) {
			// A leftover timer from an earlier request is cancelled first so it cannot fail this
			// new one.
			if (mCancelTaskScheduled)
				mCancelRequestTimer.run();

			// A cached interstitial counts only if the provider still confirms it is ready.
			if (mHasInterstitialReady && hasInterstitialReady())
				generateSuccessCallback();
			else {
				mHasInterstitialReady = false;
				mHasPendingRequest = true;
				
				InterstitialRequestStatus status = doRequestInterstitial();
				switch (status) {
				case INTERSTITIAL_FAILED:
					mHasPendingRequest = false;
					InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialErrors.INTERSTITIAL_ERROR_UNKNOWN);
					break;
				case INTERSTITIAL_REQUESTED:
					// The provider may already have called back during doRequestInterstitial(),
					// clearing the flag; then no timer is needed.
					if (mHasPendingRequest) {
						// Seconds to milliseconds, e.g. 20 s gives 20000 ms.
						mHandler.postDelayed(mRequestTimer, (long)(mRequestTimeout * 1000));
						mCancelTaskScheduled = true;
					}
					break;
				case INTERSTITIAL_AVAILABLE:
					// mHasPendingRequest is still true here, so this marks the interstitial ready
					// and fires the success callback.
					onInterstitialReceived();
					break;
				}
			}
		}
	}

	public boolean isInterstitialReady() {
		if (!mIsInitialized)
			return false;

		if (mEnableDebugLogs)
			FrameworkWrapper.logDebug(new StringBuffer().append(mLogTag).append("(").
					append(mModuleIdentifier).append("): isInterstitialReady()\n").
					append("    Has Interstitial: ").append(mHasInterstitialReady ? "Yes" : "No").append("\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

		return mHasInterstitialReady && hasInterstitialReady();
	}

	public void showInterstitial() {
		if (!mIsInitialized)
			return;

		if (mEnableDebugLogs)
			FrameworkWrapper.logDebug(new StringBuffer().append(mLogTag).append("(").
					append(mModuleIdentifier).append("): showInterstitial()\n").
					append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());

		if (mHasInterstitialReady && hasInterstitialReady()) {
			// Cleared before showing, so each interstitial can be shown at most once.
			mHasInterstitialReady = false;

			// Every show attempt that does not start ends with a dismissed callback, so callers
			// always get one.
			if (!doShowInterstitial())
				InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
		}
		else
			InterstitialManager.fireOnInterstitialDismissed(mModuleIdentifier);
	}

	/**
	 * Must be implemented by inheriting classes. Performs the request with the service provider.
	 * 
	 * @return Callback status
	 */
	protected abstract InterstitialRequestStatus doRequestInterstitial();

	/**
	 * Must be implemented by inheriting classes. Checks with the service provider if the
	 * interstitial is ready to be shown.
	 * 
	 * @return True if the interstitial is ready to be shown
	 */
	protected abstract boolean hasInterstitialReady();

	/**
	 * Must be implemented by inheriting classes. Shows the interstitial through the service
	 * provider's methods.
	 * 
	 * @return True if an interstitial was requested, false also if the interstitial cannot be shown
	 * because it's not ready
	 */
	protected abstract boolean doShowInterstitial();

	/**
	 * Called by inheriting classes when an interstitial was received. Generates callback methods
	 * for receiving the interstitial.
	 */
	protected void onInterstitialReceived() {
		if (mCancelTaskScheduled)
			FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);

		// Results that arrive after a timeout or without a request are dropped.
		if (mHasPendingRequest) {
			mHasPendingRequest = false;
			mHasInterstitialReady = true;
			generateSuccessCallback();
		}
	}

	/**
	 * Called by inheriting classes when the interstitial request failed. Generates a failure
	 * callback for a pending request.
	 * 
	 * @param status Error reported by the service provider
	 */
	protected void onInterstitialFailed(InterstitialErrors status) {
		if (mCancelTaskScheduled)
			FrameworkWrapper.getActivity().runOnUiThread(mCancelRequestTimer);

		mHasInterstitialReady = false;

		if (mHasPendingRequest) {
			mHasPendingRequest = false;
			// The provider's error is not passed on; a pending request always fails as a network
			// error.
			InterstitialManager.fireOnFailedToReceiveInterstitial(mModuleIdentifier, InterstitialErrors.INTERSTITIAL_ERROR_NETWORK);
		}
	}

	/**
	 * Generates a success callback for a received interstitial.
	 */
	private void generateSuccessCallback() {
		int reward = getInterstitialReward();
		// Zero means a plain interstitial; a negative reward is reported as a rewarded one with
		// reward 0.
		if (reward == 0)
			InterstitialManager.fireOnInterstitialReceived(mModuleIdentifier);
		else
			InterstitialManager.fireOnRewardedInterstitialReceived(mModuleIdentifier, reward < 0 ? 0 : reward);
	}

	/**
	 * Returns an interstitial reward on availability.
	 * 
	 * @return The reward for the interstitial.
	 */
	protected int getInterstitialReward() {
		return 0;
	}
}

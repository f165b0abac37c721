package com.hg.framework.manager;

/**
 * Interface of an ad backend. Implementations are created by AdManager through reflection and need
 * a public (String moduleIdentifier, HashMap&lt;String, String&gt; properties) constructor.
 */
public interface AdBackend {

	public void init();

	public void dispose();

	public void requestAd();

	public void setAdVisibility(boolean visible);

	public int getAdWidth();

	public int getAdHeight();

	public boolean isInitialized();

	public void startRemoveAdButtonAnimation();

	/**
	 * The flag chooses whether the remove-ad button is enabled once its animation has finished.
	 */
	public void stopRemoveAdButtonAnimation(boolean enableWhenAnimationComplete);
}

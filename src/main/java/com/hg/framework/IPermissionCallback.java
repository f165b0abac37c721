package com.hg.framework;

/**
 * Receives the outcome of FrameworkWrapper.requestPermission.
 */
public interface IPermissionCallback
{
	/**
	 * Both outcomes pass the permission back, so one callback can serve several requests.
	 */
	public void OnPermissionGranted(String permission);

	public void OnPermissionDenied(String permission);

	/**
	 * @return the text shown before asking again after a denial, or null/empty to ask no more
	 */
	public String getExplanation();
}

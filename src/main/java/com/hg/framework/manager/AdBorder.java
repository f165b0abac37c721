package com.hg.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.core.R;

import java.util.ArrayList;
import java.util.Locale;

public class AdBorder {
	// the default anchor position for ad banners
	public static final String DEFAULT_ANCHOR = "top|center";
	
	// the default border color for ad banners
	public static final String DEFAULT_BORDER_COLOR = "FF000000";
	
	// the default border size for ad banners
	public static final int DEFAULT_BORDER_SIZE = 16;
	
	// the default offline banner URL
	public static final String DEFAULT_OFFLINE_BANNER_URL = "https://offline-banner.example/android";
	
	private String mModuleIdentifier;
	
	// the size of the ad we have to fit in
	private Point mBannerSize;
	
	// URL stored for the offline banner
	private String mOfflineBannerUrl;
	
	// layout that holds the whole border and banner
	private RelativeLayout mRootLayout;
	
	// offline banner image displayed when no ad is available
	private ImageView mOfflineBanner;
	
	// button to remove all ads on click or tap
	private ImageView mRemoveAdButton;
	
	// indicates whether the remove ad button is currently performing its 'wait' animation or not
	private boolean mRemoveAdsButtonIsAnimating;
	
	// constants for positioning on screen
	private int mHorizontalAlignment;
	private int mVerticalAlignment;
	
	// indicates whether the border is enabled or not
	private boolean mBorderEnabled;
	
	// view of the banner ad fetched from the server
	private View mAdView;
	
	// list of all available offline banner dimensions
	private static ArrayList<Point> sBannerDimensions;
	
	/**
	 * Constructor
	 * 
	 * @param context 		Context / Activity to use 
	 * @param bannerSize 	The size the requested ad banner has
	 * @param anchor 		Pattern of the position on screen, made up of the words "top, bottom, left, right", e.g. "top|center" 
	 * @param borderColor	Color of the border in 8 character hexadecimal ARGB format
	 * @param borderSize 	Size of the border in dp
	 * @param offlineBannerUrl	URL stored for the offline banner, null to use the default
	 * @param removeAdsButtonEnabled Indicates whether the remove ad button is visible or not
	 */
	public AdBorder(Context context, Point bannerSize, String anchor, String borderColor, int borderSize, String offlineBannerUrl, String moduleIdentifier, boolean removeAdsButtonEnabled, boolean pushOtherViewsDown)
	{
		// initialize possible banner sizes
		if (sBannerDimensions == null)
		{
			sBannerDimensions = new ArrayList<Point>();
			sBannerDimensions.add(new Point(320, 50));
			sBannerDimensions.add(new Point(468, 60));
			sBannerDimensions.add(new Point(728, 90));
		}
		
		mModuleIdentifier = moduleIdentifier;
		
		DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
		Activity activity = FrameworkWrapper.getActivity();
		
		// Copy of the requested size in dp, taken before the passed Point is converted to pixels
		// further down, so getBannerPosition and the offline image lookup work with the original
		// dp values.
		mBannerSize = new Point(bannerSize);
		
		// convert the border size from density independent pixels to actual pixels, or disable this option
		if (borderSize > 0)
		{
			// The passed bannerSize object itself is overwritten with pixel values, so the
			// caller's Point changes too. With a border the layout spans the full screen width and
			// the border size is added to the height, e.g. 50dp + 16dp at density 2.0 gives 132px.
			bannerSize.x = metrics.widthPixels;
			bannerSize.y = (int) ((bannerSize.y + borderSize) * metrics.density);
			mBorderEnabled = true;
		}
		else
		{
			// Without a border the layout is only as large as the banner, e.g. 320x50dp at density
			// 1.5 gives 480x75px.
			bannerSize.x = (int) (bannerSize.x * metrics.density);
			bannerSize.y = (int) (bannerSize.y * metrics.density);
			mBorderEnabled = false;
		}
		
		// Matching is case-insensitive and done on substrings, so "TOP|Left" and "topleft" both
		// work; an anchor naming neither side falls back to centering on that axis, and a null
		// anchor throws.
		anchor = anchor.toLowerCase(Locale.US);
		
		// interpret the alignment information from the given anchor point
		if (anchor.contains("left"))
			mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_LEFT;
		else if (anchor.contains("right"))
			mHorizontalAlignment = RelativeLayout.ALIGN_PARENT_RIGHT;
		else
			mHorizontalAlignment = RelativeLayout.CENTER_HORIZONTAL;
		
		// Vertical alignment is read independently of horizontal alignment, so "left" with no
		// vertical word centers the border vertically.
		if (anchor.contains("top"))
			mVerticalAlignment = RelativeLayout.ALIGN_PARENT_TOP;
		else if (anchor.contains("bottom"))
			mVerticalAlignment = RelativeLayout.ALIGN_PARENT_BOTTOM;
		else
			mVerticalAlignment = RelativeLayout.CENTER_VERTICAL;
		
		// calculate the needed size of the root layout
		int buttonPadding = (int) ((mBorderEnabled ? 5 : 20) * metrics.density);
		// The remove ads button image is loaded even when the button is disabled, because its
		// intrinsic width still reserves room in the root layout.
		Drawable closeButtonImage = activity.getResources().getDrawable(R.drawable.remove_ads_button);
		int addonRootWidth = closeButtonImage.getIntrinsicWidth() + buttonPadding;
		
		// a centered banner needs room for the remove ad button on both sides
		if (mHorizontalAlignment == RelativeLayout.CENTER_HORIZONTAL)
		{
			// With padding 5dp at density 2.0 and a 40px wide image, the reserved width grows from
			// 50px to 100px.
			addonRootWidth  *= 2;
		}
		
		// create the layout and position it
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bannerSize.x + addonRootWidth, bannerSize.y);
		layoutParams.addRule(mHorizontalAlignment);
		layoutParams.addRule(mVerticalAlignment);
		
		mRootLayout = new RelativeLayout(context);
		
		// draw a border rectangle with given color beforehand
		if (borderSize > 0)
		{
			// The color must be hex digits with an optional "0x" prefix and no "#"; other input
			// throws NumberFormatException. Parsing to long and casting keeps 8-digit ARGB values
			// above 7FFFFFFF, such as the default "FF000000", which would overflow
			// Integer.parseInt.
			long checkLong = Long.parseLong(borderColor.replace("0x", ""), 16);
			mRootLayout.setBackgroundColor((int) checkLong);
			
			// Without pushOtherViewsDown a tap anywhere on the border acts like the remove ads
			// button.
			if (!pushOtherViewsDown) 
				mRootLayout.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
					}
				});
			else
			{
				// Consuming every touch keeps input from reaching views placed below the border.
				mRootLayout.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				int currentapiVersion = Build.VERSION.SDK_INT;
				// Hover listeners only exist from API level 14, so older devices skip this step.
				if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					mRootLayout.setOnHoverListener(new View.OnHoverListener() {
						
						public boolean onHover(View v, MotionEvent event) {
							return true;
						}
					});
				}
			}
		
		}
		
		mRootLayout.setLayoutParams(layoutParams);
		// The border starts hidden until setVisible(true) is called.
		mRootLayout.setVisibility(View.GONE);
		
		// prepare the remove ads button image view, but do not add it yet
		if (removeAdsButtonEnabled)
		{
			mRemoveAdsButtonIsAnimating = false;
			mRemoveAdButton = new ImageView(activity);
			mRemoveAdButton.setImageDrawable(closeButtonImage);
			mRemoveAdButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					AdManager.fireOnPressRemoveAdButton(mModuleIdentifier);
				}
			});
			
		}
		
		// the following options are used in an enabled border setting
		if (mBorderEnabled && removeAdsButtonEnabled)
		{
			// position the close button in one of the corners, depending on horizontal banner alignment
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			// The button goes into the corner away from the screen edge the banner hugs
			// horizontally, and to the same vertical edge; only right alignment puts it on the
			// left.
			if (mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM)
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT)
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			else
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			// spread padding evenly over all sides for a centered button
			mRemoveAdButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
			
			// With a border the button is added before the offline banner, so it sits below later
			// children until setAdView brings it to the front.
			mRootLayout.addView(mRemoveAdButton, layoutParams);
		}
		
		// prepare the offline banner, resolved locally from internal resources
		mOfflineBannerUrl = (offlineBannerUrl != null ? offlineBannerUrl : DEFAULT_OFFLINE_BANNER_URL);
	
		mOfflineBanner = new ImageView(activity);
		
		// The id lets the borderless button layout below position itself with LEFT_OF or RIGHT_OF
		// relative to the offline banner.
		mOfflineBanner.setId(R.id.adlayout);
		
		Drawable image = getOfflineBannerImage();
		if (image != null)
			mOfflineBanner.setImageDrawable(image);
		
		// adding the offline banner to the view
		mRootLayout.addView(mOfflineBanner, getBannerPosition());
		
		// the following options are used in a disabled border setting
		if (!mBorderEnabled && removeAdsButtonEnabled)
		{
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			int left = 0, top = 0, right = 0, bottom = 0;
			
			// position the close button in one of the corners, depending on horizontal banner alignment
			// also add some padding so the remove ad button is not glued to the ad banner image
			if (mVerticalAlignment == RelativeLayout.ALIGN_PARENT_BOTTOM)
			{
				// Padding goes on the side facing the middle of the screen, so the button keeps
				// its distance from the banner but stays flush with the screen edge.
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// set the padding to top or bottom, depending on the alignment position
				top = buttonPadding;
			}
			else
			{
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// set the padding to top or bottom, depending on the alignment position
				bottom = buttonPadding;
			}
			
			// position the close button at the very corner of the offline banner, but make sure we don't obstruct the offline banner
			// so we have to put the button left or right, depending on the horizontal banner alignment
			if (mHorizontalAlignment == RelativeLayout.ALIGN_PARENT_RIGHT)
			{
				// right hand side
				layoutParams.addRule(RelativeLayout.LEFT_OF, mOfflineBanner.getId());
				// A right-aligned banner puts the button to its left, padded on the left side.
				left = buttonPadding;
			}
			else
			{
				// default is left hand side
				layoutParams.addRule(RelativeLayout.RIGHT_OF, mOfflineBanner.getId());
				right = buttonPadding;
			}

			mRemoveAdButton.setPadding(left, top, right, bottom);
			
			// Without a border the button is added after the banner so it draws on top of it.
			mRootLayout.addView(mRemoveAdButton, layoutParams);
		}
		
		// The border is attached right away but stays hidden until made visible.
		FrameworkWrapper.addView(mRootLayout);
	}
	
	/**
	 * Sets the ad border's visibility to the truth value of "visible".
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible)
	{
		if (visible)
			mRootLayout.setVisibility(View.VISIBLE);
		else
			mRootLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Returns a boolean indicating whether the ad border is visible or not
	 * 
	 * @return true, if the border is visible
	 */
	public boolean isVisible()
	{
		return (mRootLayout.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Always replaces the ad view in the ad border.
	 * 
	 * The old ad view is removed and the given view is added, if not null. If the new view is null, the offline banner is shown again. 
	 * 
	 * @param view
	 */
	public void setAdView(View view)
	{
		// Only the previous ad view is removed; the offline banner stays in the layout and is
		// hidden or shown separately.
		if (mAdView != null)
			mRootLayout.removeView(mAdView);
		
		mAdView = view;
		
		if (mAdView != null)
		{
			mRootLayout.addView(mAdView, getBannerPosition());
			
			// make sure the remove ad button is still on top of the other views
			if (mRemoveAdButton != null)
				mRootLayout.bringChildToFront(mRemoveAdButton);
		}
		
		// A new non-null view does not hide the offline banner here; that happens in adReceived.
		if (mAdView == null && mOfflineBanner != null)
			mOfflineBanner.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the offline banner, as having successfully served a new ad.
	 */
	public void adReceived()
	{
		if (mOfflineBanner != null)
			mOfflineBanner.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Make the offline banner visible, as the ad request has failed.
	 */
	public void adFailed()
	{
		if (mOfflineBanner != null)
			mOfflineBanner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Start to rotate the remove ads button clockwise around it's center.
	 */
	public void startRemoveAdButtonAnimation()
	{
		// A button hidden by stopRemoveAdButtonAnimation(false) will not spin again, and a running
		// spin is never restarted.
		if (mRemoveAdButton == null || mRemoveAdsButtonIsAnimating || mRemoveAdButton.getVisibility() == View.INVISIBLE)
			return;
		
		mRemoveAdsButtonIsAnimating = true;
		// Clicks are blocked while spinning so the remove ads event is not fired twice.
		mRemoveAdButton.setClickable(false);
		mRemoveAdButton.setImageResource(R.drawable.remove_ads_spinner);
		
		float pivotXValue = 0.5f;
		float pivotYValue = 0.5f;
		
		int leftPadding = mRemoveAdButton.getPaddingLeft();
		int rightPadding = mRemoveAdButton.getPaddingRight(); 
		// Unequal padding shifts the pivot to the center of the image. Example: width 60, left
		// padding 0, right padding 20 gives (60-20+0)/120 = 0.333, the middle of the 40px image.
		if (leftPadding != rightPadding)
			pivotXValue = (mRemoveAdButton.getWidth() - rightPadding + leftPadding) / (2f * mRemoveAdButton.getWidth());
		
		int topPadding = mRemoveAdButton.getPaddingTop();
		int bottomPadding = mRemoveAdButton.getPaddingBottom();
		
		if (topPadding != bottomPadding)
			pivotYValue = (mRemoveAdButton.getHeight() - bottomPadding + topPadding) / (2f * mRemoveAdButton.getHeight());
		
		RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		animation.setRepeatCount(Animation.INFINITE);
		// One full turn every 750 ms with a linear interpolator gives a steady spin that never
		// ends on its own.
		animation.setRepeatMode(Animation.INFINITE);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		animation.setInterpolator(linearInterpolator);
		animation.setDuration(750);
		mRemoveAdButton.startAnimation(animation );
	}
	
	/**
	 * Switch the remove ads button back to it's normal state.
	 * 
	 * If enableWhenAnimationComplete is true, the button is enabled again, else it is hidden.
	 * 
	 * @param enableWhenAnimationComplete
	 */
	public void stopRemoveAdButtonAnimation(boolean enableWhenAnimationComplete)
	{
		// Only acts while a spin is running, so calling it twice does nothing the second time.
		if (mRemoveAdButton == null || !mRemoveAdsButtonIsAnimating)
			return;
		
		mRemoveAdsButtonIsAnimating = false;
		
		mRemoveAdButton.clearAnimation();
		mRemoveAdButton.setImageResource(R.drawable.remove_ads_button);
		
		if (!enableWhenAnimationComplete)
			mRemoveAdButton.setVisibility(View.INVISIBLE);
		else
			mRemoveAdButton.setClickable(true);
	}
	
	/**
	 * Removes the ad border from the view hierarchy.
	 */
	public void removeFromSuperView()
	{
		FrameworkWrapper.removeView(mRootLayout);
	}
	
	/**
	 * Creates and returns the layout params used for positioning the ad in the view.
	 * 
	 * @return the according layout params
	 */
	private RelativeLayout.LayoutParams getBannerPosition()
	{
		DisplayMetrics displayMetrics = FrameworkWrapper.getDisplayMetrics();
		
		int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		// With a border the banner wraps its content; without one it is given the exact banner
		// size converted to pixels.
		if (!mBorderEnabled)
		{
			// calculate the needed layout dimensions
			width = (int) (mBannerSize.x * displayMetrics.density);
			height = (int) (mBannerSize.y * displayMetrics.density);
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(mHorizontalAlignment);
		layoutParams.addRule(mVerticalAlignment);	

		return layoutParams;
	}
	
	/**
	 * Tries to fetch an image according to the banner size from the application resources.
	 * 
	 * If no image can be fetched, null is returned
	 * 
	 * @return the image drawable or null
	 */
	private Drawable getOfflineBannerImage()
	{
		// local offline image is based on banner size
		Resources resources = FrameworkWrapper.getActivity().getResources();
		
		// estimate the nearest offline banner image
		Point bestFit = null;
		// Closeness is the sum of the absolute width and height differences in dp. Example: 300x50
		// is 20 from 320x50 and 178 from 468x60, so 320x50 wins. An exact match stops the search
		// early.
		int bestFitIndex = 0, maxFit = 1000000, currentFit;
		
		int listSize = sBannerDimensions.size();
		// use the difference of each dimension to estimate the current best fit
		for (bestFitIndex = 0; bestFitIndex < listSize; bestFitIndex++)
		{
			Point current = sBannerDimensions.get(bestFitIndex);
			currentFit = Math.abs(current.x - mBannerSize.x) + Math.abs(current.y - mBannerSize.y);
			
			if (currentFit < maxFit)
			{
				maxFit = currentFit;
				bestFit = current;
				
				if (maxFit == 0)
					break;
			}
		}
		
		// Only happens when the list is empty of close candidates, which keeps the lookup working
		// with the first size.
		if (bestFit == null)
			bestFit = sBannerDimensions.get(0);
		
		// return local banner image, getIdentifier yields 0 if no such resource exists
		int imgId = resources.getIdentifier("offline_banner_" + bestFit.x + "x" + bestFit.y, "drawable", FrameworkWrapper.getPackageName());
		Drawable image = null;
		
		if (imgId > 0)
		{
			image = resources.getDrawable(imgId);
		}
		
		return image;
	}
}

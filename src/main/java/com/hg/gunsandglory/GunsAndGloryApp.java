/*
 * Application singleton that holds shared static screen state and density-adjusted Resources.
 * getResources and getMapResources each build their Resources once, on first call, from the real
 * display metrics. Highscore arrays are created lazily and then filled by SaveGame.loadHighscore.
 * Static helpers open URLs, either in an external viewer or in a WebView dialog, and read typed
 * values from string property maps with defaults.
 */
package com.hg.gunsandglory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.buongiorno.wrapper.MainApplication;
import com.buongiorno.wrapper.StartActivity;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.util.NSDictionary;

import java.util.HashMap;

public class GunsAndGloryApp extends MainApplication {
	public static final String FEATURE_FACEBOOK = "facebook";
	public static final String FEATURE_YOUTUBE = "youtube";

	public static final String TAG = "GnG";

	/**
	 * Set in the constructor, so getApplication() returns null until the application object
	 * exists.
	 */
	private static GunsAndGloryApp instance;

	/**
	 * Set to true only by getResources, when it forces low density.
	 */
	public static boolean manipulatedDensity = false;

	public static boolean hasPSXKeys = false;

	public static float screenDensity;
	public static int screenDensityDpi;
	public static float pinScaleFactor = 1f;
	public static float customScale = 1.0f;

	private boolean mMapResourcesCreated = false;
	private Resources mMapResources = null;

	private boolean mResourcesCreated = false;
	/**
	 * Zero means not yet measured; the getters fill these once, and setScreenDimens overwrites
	 * them.
	 */
	private static int screenWidht;
	private static int screenHeight;
	private Resources mResources = null;

	private BitmapManager bmpCache;

	private NSDictionary gameConfig;


	public int[] mHighscore;
	public String[] mHighscoreNames;

	public GunsAndGloryApp() {
		instance = this;
		bmpCache = BitmapManager.sharedInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		hasPSXKeys = false;
		try {
			// A null MANUFACTURER would throw here; the catch leaves the flag false.
			if (android.os.Build.DEVICE.startsWith("R800") && android.os.Build.MANUFACTURER.equals("Sony Ericsson")) {
				hasPSXKeys = true;
			}
		} catch (Exception e) {
			// Nothing to do here just continue
		}
		setupConfig();

	}

	public int getScreenWidth(Activity activity) {
		// Only the first call measures, through the given activity; later calls return the cached
		// value and ignore their argument.
		if(screenWidht == 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			screenWidht = displayMetrics.widthPixels;
		}

		return screenWidht;
	}

	public int getScreenHeight(Activity activity) {
		if(screenHeight == 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			screenHeight = displayMetrics.heightPixels;
		}

		return screenHeight;
	}

	public void setScreenDimens(int width, int height) {
		screenWidht = width;
		screenHeight = height;
	}
	

	private void setupConfig() {
		gameConfig =  NSDictionary.dictionaryWithAsset(this, "config.plist");
	}

	public static GunsAndGloryApp getApplication() {
		return instance;
	}

	public void getMetrics(DisplayMetrics metrics) {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// From API 17 the real metrics include system bar areas; earlier versions report only the
		// usable display size.
		if (Build.VERSION.SDK_INT >= 17) {
			wm.getDefaultDisplay().getRealMetrics(metrics);
		} else {
			wm.getDefaultDisplay().getMetrics(metrics);
		}
	}

	public Resources getMapResources() {
		// The flag is set before the work, so the density choice runs once per process even when
		// it ends without resources.
		if (!mMapResourcesCreated) {
			mMapResourcesCreated = true;
			final DisplayMetrics metrics = new DisplayMetrics();
			getMetrics(metrics);
			float density;
			int densityDpi;
			// A screen of at least 320x240 in either orientation that reports less than low dpi is
			// treated as low density, with 24-pixel tiles.
			if (((metrics.widthPixels >= 320 && metrics.heightPixels >= 240) || (metrics.heightPixels >= 320 && metrics.widthPixels >= 240))
					&& metrics.densityDpi < DisplayMetrics.DENSITY_LOW) {
				density = 0.75f;
				densityDpi = DisplayMetrics.DENSITY_LOW;
				GunsAndGloryThread.originalTilesize = 24;
			} else if (metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
				density = 1.5f;
				densityDpi = DisplayMetrics.DENSITY_HIGH;
				GunsAndGloryThread.originalTilesize = 48;
			} else if (metrics.densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {
				density = 1.0f;
				densityDpi = DisplayMetrics.DENSITY_MEDIUM;
				GunsAndGloryThread.originalTilesize = 32;
			} else {
				density = 0.75f;
				densityDpi = DisplayMetrics.DENSITY_LOW;
				GunsAndGloryThread.originalTilesize = 24;
			}
			GunsAndGloryThread.tileSizeFactor = (float) GunsAndGloryThread.realTilesize / (float) GunsAndGloryThread.originalTilesize;
			final Configuration superConfig = super.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= 17) {
				// The shared Configuration is changed only long enough to create the context, then
				// its densityDpi is restored.
				int orig = superConfig.densityDpi;
				superConfig.densityDpi = densityDpi;
				final Context context = createConfigurationContext(superConfig);
				mMapResources = context.getResources();
				superConfig.densityDpi = orig;
			} else {
				float origDensity = metrics.density;
				int origDensityDpi = metrics.densityDpi;
				metrics.density = density;
				metrics.densityDpi = densityDpi;
				mMapResources = new Resources(getAssets(), metrics, superConfig);
				metrics.density = origDensity;
				metrics.densityDpi = origDensityDpi;
			}
		}
		// Falls back to the normal resources when none were built.
		if (mMapResources != null) {
			return mMapResources;
		}
		return super.getResources();
	}

	@Override
	public Resources getResources() {
		if (!mResourcesCreated) {
			// Unlike the map resources, density is changed here only in the under-low-dpi case;
			// otherwise mResources stays null and super's resources are returned.
			mResourcesCreated = true;
			final DisplayMetrics metrics = new DisplayMetrics();
			getMetrics(metrics);
			if (((metrics.widthPixels >= 320 && metrics.heightPixels >= 240) || (metrics.heightPixels >= 320 && metrics.widthPixels >= 240))
					&& metrics.densityDpi < DisplayMetrics.DENSITY_LOW) {
				manipulatedDensity = true;
				metrics.density = 0.75f;
				metrics.densityDpi = DisplayMetrics.DENSITY_LOW;
				final Configuration superConfig = super.getResources().getConfiguration();
				if (Build.VERSION.SDK_INT >= 17) {
					superConfig.densityDpi = metrics.densityDpi;
					final Context context = createConfigurationContext(superConfig);
					mResources = context.getResources();
				} else {
					mResources = new Resources(getAssets(), metrics, superConfig);
				}
			}
		}
		if (mResources != null) {
			return mResources;
		}
		return super.getResources();
	}

	public String getHighscoreNames(int value) {
		if (mHighscoreNames == null) {
			// Fills empty names before loading so loadHighscore can write into the arrays; 61 slots
			// as in Loader, indexed by the level numbers 1..60.
			mHighscoreNames = new String[61];
			for (int i = 0; i < 61; i++) {
				mHighscoreNames[i] = new String();
			}
			SaveGame.loadHighscore();
		}
		// The value must be 0..60 or the array access throws.
		return mHighscoreNames[value];
	}

	public void setHighscoreNames(int index, String value) {
		if (mHighscoreNames == null) {
			mHighscoreNames = new String[61];
			for (int i = 0; i < 61; i++) {
				mHighscoreNames[i] = new String();
			}
			SaveGame.loadHighscore();
		}
		mHighscoreNames[index] = value;
	}

	public int getHighscore(int index) {
		if (mHighscore == null) {
			// Scores start at 0, so any level that loadHighscore does not fill reads as 0.
			mHighscore = new int[61];
			SaveGame.loadHighscore();
		}
		return mHighscore[index];
	}

	public void setHighscore(int index, int value) {
		if (mHighscore == null) {
			mHighscore = new int[61];
			SaveGame.loadHighscore();
		}
		mHighscore[index] = value;
	}

	/**
	 * Needs GameScreenActivity.instance to be set. An external viewer is used only when one
	 * resolves, it is not a BrowserStub component, and the device is not an Amazon Fire TV
	 * (manufacturer Amazon, model starting with AFT); otherwise the page opens in a WebView
	 * dialog.
	 */
	public static void openURL(final String url) {
		final Activity activity = GameScreenActivity.instance;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean browserIntentOK = false;

				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// resolveActivity returns null when no installed app handles the intent.
					final ComponentName cn = intent.resolveActivity(getApplication().getPackageManager());

					final boolean isAmazonFireTv = android.os.Build.MANUFACTURER.equals("Amazon") && android.os.Build.MODEL.startsWith("AFT");

					if (cn != null && !cn.toShortString().contains("BrowserStub") && !isAmazonFireTv) {
						StartActivity.startActivity(activity, intent);
						browserIntentOK = true;
					}

				} catch (Exception ex) {
					// Nothing to do here just continue
				}

				if (!browserIntentOK) {
					String buttonTitle = "Ok";
					try {
						// The platform's localized OK text is used when available; otherwise "Ok"
						// is kept.
						buttonTitle = activity.getResources().getString(android.R.string.ok);
					} catch (Resources.NotFoundException ex) {
						// keep default button title
					}
					openWebViewForUrl(activity, null, url.toString(), buttonTitle);
				}
			}
		});
	}

	private static void openWebViewForUrl(final Activity activity, final String title, final String url, final String closeButtonTitle) {
		// Activity.runOnUiThread runs the block immediately when it is already on the UI thread,
		// as it is when called from openURL.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(activity);
				if (title != null) {
					bld.setTitle(title);
				}
				final WebView wv = new WebView(activity);
				wv.loadUrl(url);
				// Returning true after loadUrl keeps every followed link inside this WebView.
				wv.setWebViewClient(new WebViewClient() {
					// Load all urls within the WebView
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				bld.setView(wv);
				bld.setNegativeButton(closeButtonTitle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				bld.show();
			}
		});
	}

	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue) {
		String value = properties.get(key);
		// Gives the default both when the key is absent and when it is mapped to null.
		return value != null ? value : defaultValue;
	}

	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue) {
		String value = getStringProperty(key, properties, null);

		if (value == null)
			return defaultValue;

		// Example: "12" gives 12, while "12.5" or "abc" throw and return the default.
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static long getLongProperty(String key, HashMap<String, String> properties, long defaultValue) {
		String value = getStringProperty(key, properties, null);

		if (value == null)
			return defaultValue;

		try {
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static float getFloatProperty(String key, HashMap<String, String> properties, float defaultValue) {
		String value = getStringProperty(key, properties, null);

		if (value == null)
			return defaultValue;

		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue) {
		String value = getStringProperty(key, properties, null);

		if (value == null)
			return defaultValue;

		// Boolean.parseBoolean does not throw; any present value other than "true" (any case)
		// gives false, so the default applies only to a missing key.
		try {
			return Boolean.parseBoolean(value);
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}
	
}

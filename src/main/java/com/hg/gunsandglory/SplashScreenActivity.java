package com.hg.gunsandglory;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.hg.gunsandglory.game.GunsAndGloryThread;

public class SplashScreenActivity extends BaseActivity {

	private static final int MIN_WIDTH_FOR_SCALE = 480;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.screen_splash);

		// display metrics and possibly depending values will be needed
		// elsewhere during the loader task, so gather data right now
		DisplayMetrics metrics = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(metrics);
		// display density, precalculated for internal usage
		GunsAndGloryApp.screenDensity = metrics.density;

		// scaling relative to a 1024 pixel wide screen and the
		// original tilesize of 32 pixel.
		// this also can be used to normalize the sizes of all game elements
		// MUST be calculated depending to screen resolution

		GunsAndGloryThread.mScalingFactor = ((float) metrics.widthPixels / 1024)
				* ((float) GunsAndGloryThread.originalTilesize / 32);
		// The zoom range is 0.85 to 2 times the base scale; the check below lets the upper bound
		// rise to 1 on small screens.
		GunsAndGloryThread.mMinScaleFactor = GunsAndGloryThread.mScalingFactor * 0.85f;
		GunsAndGloryThread.mMaxScaleFactor = GunsAndGloryThread.mScalingFactor * 2.0f;

		// allow zooming to at least the original size
		if (GunsAndGloryThread.mMaxScaleFactor < 1) {
			GunsAndGloryThread.mMaxScaleFactor = 1;
		}

		// this scale factor is needed to scale the menu items on density
		// variations
		GunsAndGloryApp.pinScaleFactor = (float) metrics.widthPixels
				/ metrics.densityDpi;
		GunsAndGloryApp.screenDensityDpi = metrics.densityDpi;
		// Truncated to whole pixels, e.g. a 480 pixel wide screen with originalTilesize 32 gives a
		// factor of 0.46875 and a tile size of 15.
		GunsAndGloryThread.realTilesize = (int) (GunsAndGloryThread.mScalingFactor * 32);
		// Uses the truncated tile size, so this can be slightly smaller than mScalingFactor times
		// 32 divided by originalTilesize.
		GunsAndGloryThread.tileSizeFactor = GunsAndGloryThread.realTilesize
				/ (float) GunsAndGloryThread.originalTilesize;

		GunsAndGloryApp.getApplication().setScreenDimens(metrics.widthPixels,
				metrics.heightPixels);

		// on hdpi screens scale up the general things
		if (GunsAndGloryApp.screenDensity > 1) {

			// prepare a 0.5f factor scale
			GunsAndGloryApp.customScale = (int) (((float) metrics.widthPixels
					/ metrics.densityDpi) / 2f) * 0.5f;
			// The integer cast floors width over dpi divided by 2 before halving, e.g. 800/240
			// gives 3.33, which becomes 1 and then 0.5, so this raises it to 1.
			if (GunsAndGloryApp.customScale < 1) {
				GunsAndGloryApp.customScale = 1f;
			}

		} else if (GunsAndGloryApp.screenDensity == 1
				&& metrics.widthPixels > MIN_WIDTH_FOR_SCALE) {

			// Medium density screens wider than 480 pixels get a fixed scale; other cases leave
			// customScale at whatever value it already had.
			GunsAndGloryApp.customScale = 1.5f;
		}

		// start to load various components
		new Loader(this).start();

		// load fade in animation
		LayoutAnimationController anim = AnimationUtils
				.loadLayoutAnimation(getApplicationContext(),
						R.anim.splash_screen_fade_in);

		// get animated view and let fade in
		((ViewGroup) findViewById(R.id.splashscreen)).setLayoutAnimation(anim);
		// Starts after setLayoutAnimation so the fade begins at once and does not wait for the
		// next layout pass.
		anim.getAnimation().startNow();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void continueAppLoading() {
		// switch to the main menu once loading is done
		GameActivity.switchActivity(MainMenuScreenActivity.class);

	}

	/**
	 * Returning true consumes every key, including back, so the user cannot leave before loading
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow all key presses while the splash screen is shown
		return true;
	}

}

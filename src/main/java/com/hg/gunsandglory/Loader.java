/*
 * Background thread for the splash screen: after a short wait it loads font bitmaps and sets up
 * highscore storage, then hands control back to the splash screen on the UI thread.
 */
package com.hg.gunsandglory;

import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.graphics.BitmapManager;

public class Loader extends Thread {

    private SplashScreenActivity mSplashScreenActivity;

    public Loader(final SplashScreenActivity splashScreenActivity) {
	mSplashScreenActivity = splashScreenActivity;
    }

    @Override
    public void run() {
	// short delay before loading
	try {
	    // An interrupt only shortens the wait; loading still goes ahead.
	    Thread.sleep(1500);
	} catch (InterruptedException e) {}

	BitmapManager.sharedInstance().loadFontBitmaps();
	onLoadApplication();

	// continueAppLoading runs on the UI thread only after fonts and highscores are ready.
	mSplashScreenActivity.runOnUiThread(new Runnable() {
	    public void run() {
		mSplashScreenActivity.continueAppLoading();
	    }
	});
    }

    private void onLoadApplication() {
	// init highscores
	GunsAndGloryApp app = GunsAndGloryApp.getApplication();

	// Fresh arrays of 61 entries; every name starts empty so later reads never see null.
	app.mHighscore = new int[61];
	app.mHighscoreNames = new String[61];
	for (int i = 0; i < 61; i++) {
	    app.setHighscoreNames(i, "");
	}

	// If loading saved highscores fails, they are reset instead.
	if (!SaveGame.loadHighscore()) {
	    SaveGame.resetHighscore();
	}
    }
}

/*
 * Runs the game's main menu screen, which starts the main theme, shows or hides the buy, logo and
 * two feature buttons, and routes each button click to another screen, a purchase request or an
 * external page. Every click handler first checks inputAllowed, which onCreate sets to true. The
 * static isFirstStart flag outlives a single activity instance, so the feature buttons fade in
 * only on the first creation within the process. setupBuyButton runs at creation and again
 * whenever billing availability changes or a purchase is reported, so the button follows the
 * owned-items state.
 */
package com.hg.gunsandglory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.hg.android.Configuration;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.widget.MainMenuAnimatedPortrait;
import com.hg.gunsandglory.widget.ScaleButton;

/**
 * Activity for the main menu.
 */
public class MainMenuScreenActivity extends BaseActivity {

    /**
     * Static, so it keeps its value when the menu activity is destroyed and created again;
     * onCreate clears it only after both shouldContainFeature calls have read it.
     */
    private static boolean isFirstStart = true; // shows if activity started for the first time

    private String mTrackingName;
    /**
     * Gate read at the top of every click handler; while false, clicks are ignored without sound
     * or side effects.
     */
    private boolean inputAllowed;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_main_menu);

        // hide logo for the non-violent edition
        if (Configuration.getFeature("config.non.violent.edition") != null) {
            // INVISIBLE rather than GONE keeps the space the logo takes, so the other views do not
            // shift; the null check covers a layout without a logo view.
            View logo = findViewById(R.id.ms_logo_image);
            if (logo != null) {
                logo.setVisibility(View.INVISIBLE);
                logo.setEnabled(false);
            }
        }

        mTrackingName = "menu/main";
        inputAllowed = true;

        MainMenuAnimatedPortrait portrait = (MainMenuAnimatedPortrait) findViewById(R.id.ms_portrait);
        if (portrait != null) {
            // Puts the portrait into a fixed starting state on each creation; a click later moves
            // it on with resetToState.
            portrait.setState(-1);
        }

        // Called before the feature buttons are set up; it also sets the help and options top
        // margins to zero on every call.
        setupBuyButton();

        /**
         * Buttons for Facebook and Youtube
         */
        shouldContainFeature("facebook");
        shouldContainFeature("youtube");

        // start main theme
        Sound.setBackgroundLoop(R.raw.music_maintheme);

        // Must come after both shouldContainFeature calls, since they read this flag to decide on
        // the fade-in; any later onCreate in the same process shows the buttons without animation.
        isFirstStart = false;

        // The consent dialog is shown only for the free flavor and only while the framework's
        // consent value is at most 1.
        if (ProductFlavorsManager.isFreeVersion()) {
            if (FrameworkWrapper.getGDPRConsent() <= 1) {
                FrameworkWrapper.displayTripletGDPRDialog();
            }
        }
    }

    /**
     * Checks configuration and displays facebook / youtube buttons if activated.
     * 
     * @param feature
     */
    private void shouldContainFeature(String feature) {

        // Both ids stay -1 when the feature string is neither of the two handled names.
        int animId = -1;
        int imageId = -1;

        if (feature.equals("facebook")) {
            imageId = R.id.ms_facebook_button;
            animId = R.anim.facebook_button_fade_in;
        } else if (feature.equals("youtube")) {
            imageId = R.id.ms_youtube_button;
            animId = R.anim.youtube_button_fade_in;
        } else {
            Log.d("GnG", "No feature available, no image id / animation id known!");
        }

        // A null feature entry hides the button entirely (GONE); a configured feature leaves it
        // visible and adds the fade-in only on the first start.
        if (Configuration.getFeature(feature) == null) {
            findViewById(imageId).setVisibility(View.GONE);
        } else {
            if (isFirstStart) {
                findViewById(imageId).startAnimation(AnimationUtils.loadAnimation(this, animId));
            }
        }
    }

    /**
     * Shows the buy button only when the package name contains "free" and the owned items lack
     * "remove_ads"; any other case hides it. For example, a free package that already owns
     * "remove_ads" gets showBuyButton false and the button becomes GONE.
     */
    private void setupBuyButton() {
        boolean showBuyButton = false;

        // This free check reads the package name, while onCreate's consent check asks
        // ProductFlavorsManager instead; the two can disagree.
        if (getPackageName().contains("free")) {
            // yes, we are the free version
            GameActivity app = GameActivity.getGameActivityInstance();
            if (!app.mOwnedItems.contains("remove_ads")) {
                showBuyButton = true;
            }
        }

        // The label is upper-cased with the default locale before being handed to the ScaleButton.
        String buyText = getResources().getString(R.string.T_INNAPP_REMOVE_ADS).toUpperCase();

        View buyButton = findViewById(R.id.ms_buy_button);
        if (buyButton != null) {
            if (showBuyButton) {
                // show buy button
                buyButton.setVisibility(View.VISIBLE);
                ((ScaleButton) buyButton).setText(buyText);
            } else {
                buyButton.setVisibility(View.GONE);
            }
        }

        // adjust margins
        View helpButton = findViewById(R.id.ms_help_button);
        // Both top margins are zeroed whether or not the buy button is shown; the cast requires
        // the parent layout to hand out MarginLayoutParams.
        if (helpButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helpButton.getLayoutParams();
            params.topMargin = 0;
            helpButton.setLayoutParams(params);
        }
        View optionsButton = findViewById(R.id.ms_options_button);
        if (optionsButton != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) optionsButton.getLayoutParams();
            params.topMargin = 0;
            optionsButton.setLayoutParams(params);
        }
    }

    @Override
    public void onInAppBillingAvailabilityChanged(boolean inAppBillingAvailable) {
        // Re-evaluates the button so it appears or disappears as billing availability changes.
        setupBuyButton();
    }

    @Override
    public void onItemPurchased(String itemId, boolean purchaseSuccessful) {
        super.onItemPurchased(itemId, purchaseSuccessful);
        // Both offsets are reset to 0 for every purchase report, whatever itemId or
        // purchaseSuccessful is, before the buy button is re-evaluated.
        GameScreenActivity.mAdHeight = 0;
        GunsAndGloryThread.showUnitOffsetY = 0;
        setupBuyButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background is released only after the superclass has finished its own teardown.
        removeBackgroundDrawable(findViewById(R.id.main_menu_screen));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the whole application instead of returning to an earlier screen, and
                // the key is consumed.
                GameActivity.closeApplication();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Mutes (or activates) the sound.
     * 
     * @param view
     */
    public void onSoundButtonClick(View view) {
        // Same guard as every other handler: no click sound and no state change while input is
        // blocked.
        if (!inputAllowed) {
            return;
        }
        Sound.playSound(R.raw.sound_wood_button);

        // switch setting
        UserProfile.getCurrentProfile().switchSound();

        // Reads the state after the toggle, so enabling restarts the last remembered loop and
        // disabling passes 0 to stop background music.
        if (UserProfile.getCurrentProfile().isSoundEnabled()) {
            // enable background sound
            Sound.setBackgroundLoop(Sound.currentBackgroundLoop);
        } else {
            // disable background sound
            Sound.setBackgroundLoop(0);
        }
    }

    /**
     * Show option dialog
     * 
     * @param view
     */
    public void onOptionsButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        Sound.playSound(R.raw.sound_wood_button);
        // Options appear as a dialog owned by the game activity, not as a separate screen.
        GameActivity.getGameActivityInstance().showOptionsDialog();
    }

    /**
     * Used to change portraits in main menu.
     * 
     * @param view
     */
    public void onPortraitImageClick(View view) {
        if (!inputAllowed) {
            return;
        }
        MainMenuAnimatedPortrait portrait = (MainMenuAnimatedPortrait) view;
        // Tapping the portrait always resets it to the same state, whatever it showed before, and
        // plays no button sound.
        portrait.resetToState(2);
    }

    public void onBuyButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        Sound.playSound(R.raw.sound_wood_button);
        GameActivity app = GameActivity.getGameActivityInstance();
        // Without in-app billing the click only plays the sound; the purchase result comes back
        // later through onItemPurchased.
        if (app.isInAppBillingSupported()) {
            // in-app billing is available
            BillingManager.requestPurchase(ProductFlavorsManager.BILLING_MODULE, "remove_ads");
            // The tracking event is sent only when a purchase request was actually made.
            GameActivity.trackEvent("CAT_IAP", "ACTION_BUY", "menubutton/remove_ads", 1);
        }
    }

    public void onFacebookButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        GameActivity.trackEvent("CAT_APPLICATION", "ACTION_CLICKED", "/button/facebook", 1);

        String sUrl = getResources().getString(R.string.url_facebook);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        startActivity(i);
        // Sounds are paused because the browser takes over the screen.
        Sound.pauseAllSounds();
    }

    public void onYoutubeButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        GameActivity.trackEvent("CAT_APPLICATION", "ACTION_CLICKED", "/button/youtube", 1);

        String sUrl = getResources().getString(R.string.url_youtube);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
        startActivity(i);
        Sound.pauseAllSounds();
    }

    /**
     * Starts a new game.
     * 
     * @param view
     */
    public void onStartButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        Sound.playSound(R.raw.sound_wood_button);

        // The page view is tracked as the menu is left, with the flag set to true, unlike the
        // false flag MapSelectionActivity sends on start.
        GameActivity.trackPageView(mTrackingName, true);
        GameActivity.switchActivity(MapSelectionActivity.class);
    }

    /**
     * Shows help.
     * 
     * @param view
     */
    public void onHelpButtonClick(View view) {
        if (!inputAllowed) {
            return;
        }
        Sound.playSound(R.raw.sound_wood_button);
        // No page view is tracked on this path, unlike the start button.
        GameActivity.switchActivity(HelpScreenActivity.class);
    }

    /**
     * Adds translation animations to the menu.
     */
    private void setupAnimations() {
        int screenWidth = GunsAndGloryApp.getApplication().getScreenWidth(this);
        int screenHeight = GunsAndGloryApp.getApplication().getScreenHeight(this);

        View view = findViewById(R.id.ms_button_box);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.ABSOLUTE, screenWidth,
                        Animation.ABSOLUTE, 0,
                        Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0);
        translateAnimation.initialize(view.getWidth(), view.getHeight(), screenWidth, screenHeight);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(1000);

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                inputAllowed = true;
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.ms_buttons_layout).startAnimation(translateAnimation);

        view = findViewById(R.id.ms_column_0);
        translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f,
                        Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0);
        translateAnimation.initialize(view.getWidth(), view.getHeight(), screenWidth, screenHeight);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                MainMenuAnimatedPortrait portrait = (MainMenuAnimatedPortrait) findViewById(R.id.ms_portrait);
                portrait.setState(3);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        view.startAnimation(translateAnimation);

        // logo slides in from above
        view = findViewById(R.id.ms_logo_image);
        if (view.isEnabled()) {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.initialize(view.getWidth(), view.getHeight(), screenWidth, screenHeight);
            translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation.setDuration(1000);

            view.startAnimation(translateAnimation);
        }
    }

    /**
     * Text set in setupBuyButton is replaced here, so after a locale change the buy button shows
     * its menu string instead of the upper-cased remove-ads text; each cast assumes the view is a
     * TextView.
     */
    @Override
    public void onLocaleChanged() {
        // refresh texts for all buttons
        TextView text = ((TextView) findViewById(R.id.ms_start_button));
        text.setText(R.string.T_IA_MENU_START);
        text = ((TextView) findViewById(R.id.ms_help_button));
        text.setText(R.string.T_IA_MENU_HELP);
        text = ((TextView) findViewById(R.id.ms_options_button));
        text.setText(R.string.T_IA_MENU_OPTIONS);
        text = ((TextView) findViewById(R.id.ms_buy_button));
        text.setText(R.string.T_IA_MENU_BUY_FULL);
    }

}

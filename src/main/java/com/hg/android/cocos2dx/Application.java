/*
 * Base activity group that hosts the game. It records itself as the static instance, adds a
 * top-aligned RelativeLayout overlay, starts the framework and refuses to run when the content
 * provider authority string is not the package name plus ".fileprovider". After creation it keeps
 * the window fullscreen when the enable_fullscreen resource allows it. It forwards each lifecycle,
 * activity result, key, generic motion and permission callback to PluginRegistry or
 * FrameworkWrapper. Static accessors let other code reach the activity, and they prefer a
 * separately registered activityInstance over the application instance.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.PluginRegistry;
import com.hg.framework.core.R;

/**
 * This class is the main class of the game and the entry point for the applications logic.
 * Clients must extend this class and put in their own initialization logic in
 * {@link Application#onCreate(Bundle)}.
 */
public abstract class Application extends ActivityGroup
{
    /**
     * Set in onCreate and refilled in onResume when null; getApplicationInstance reads it, and
     * getInstance falls back to it.
     */
    protected static Application instance;
    
    // The activity may be different from the application instance.
    protected static Activity activityInstance;

    private RelativeLayout layout;
    /**
     * Starts true and is replaced by the resource value only after super.onCreate, so hideSystemUI
     * calls made before then act as if fullscreen is enabled.
     */
    private boolean mEnableFullscreenMode = true;
    /**
     * Holds the launching intent, and later whatever intent arrives through onNewIntent.
     */
    private Intent mApplicationIntent;
    private ViewGroup mLayout;
    
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // Assigned before anything else in onCreate, so the static accessors already return this
        // activity during every later step here.
        instance = this;

        mApplicationIntent = getIntent();

        layout = new RelativeLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layout.setVisibility(View.VISIBLE);
        layout.bringToFront();

        // The overlay is added alongside any existing content rather than replacing it as
        // setContentView would.
        addContentView(layout, layoutParams);

        // Then now we can init our framework
        FrameworkWrapper.startup();

        // The resource must equal the package name plus ".fileprovider": for a package a.b the
        // expected value is a.b.fileprovider. Any other value stops startup with a
        // RuntimeException before super.onCreate runs.
        if(!getResources().getString(R.string.contentprovider_authority).equals(FrameworkWrapper.getPackageName() + ".fileprovider"))
        {
            new StringBuffer()
                .append("Error verifying content provider authority:\n")
                .append("Expected: ").append(FrameworkWrapper.getPackageName()).append(".fileprovider\n")
                .append("Found: ").append(getResources().getString(R.string.contentprovider_authority)).append("\n")
                .append("\n")
                .append("###################################################################")
                .append("###################################################################")
                .append("### Error verifying content provider authority:                 ###")
                .append("###                                                             ###")
                .append("### To resolve this error, create a res/values/provider.xml     ###")
                .append("### with a string named contentprovider_authority.              ###")
                .append("### The value of that string must be <packagename>.fileprovider ###")
                .append("###                                                             ###")
                .append("### See the CoreFramework plugin for an example of this file.   ###")
                .append("###################################################################")
                .append("###################################################################");

            throw new RuntimeException("Error verifying content provider authority, see logcat for more information");
        }

        // At last, call the super class implementation
        super.onCreate(savedInstanceState);

        mEnableFullscreenMode = getResources().getBoolean(R.bool.enable_fullscreen);

        // The system UI calls below need Honeycomb or later; on older versions nothing here hides
        // the system bars.
        if(mEnableFullscreenMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            hideSystemUI();
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // The fullscreen bit clears when the system shows the bars again, and the UI
                    // is hidden once more.
                    if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        hideSystemUI();
                    }
                }
            });
        }

        PluginRegistry.onCreate();
    }
    
    public void hideSystemUI()
    {
        if(!mEnableFullscreenMode) return;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            if(getActionBar() != null)
            {
                getActionBar().hide();
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Sticky immersive mode lets the user reveal the bars with a swipe, after which the
            // system hides them again on its own. The layout flags keep content sized as if the
            // bars were absent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            // Between Ice Cream Sandwich and KitKat the bars are only dimmed, not hidden.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    public Intent getApplicationIntent()
    {
        return mApplicationIntent;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only the stored field is replaced; getIntent still returns the launching intent, because
        // setIntent is not called.
        mApplicationIntent = intent;
    }

    public static void setActivityInstance(Activity activityInstance)
    {
    	Application.activityInstance = activityInstance;
    }
    
    /**
     * Returns the instance of the top-level activity.
     * Use this only if you must for example access Android specific functionality that is not supported by the
     * plugin classes.
     *
     * @return The core activity instance.
     */
    public static Activity getInstance()
    {
    	// The separately set activity wins. When none is set, this falls back to the static
    	// Application instance, which is null before onCreate has run.
    	if(activityInstance!= null)
    	{
    		return activityInstance;
    	}
    	
        return getApplicationInstance();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Whenever the window regains focus the bars are hidden again, so anything that showed
        // them while focus was elsewhere is undone.
        if(mEnableFullscreenMode && hasFocus)
        {
            hideSystemUI();
        }
    }

    /**
     * Returns the instance of the top-level activity.
     * Use this only if you must for example access Android specific functionality that is not supported by the
     * plugin classes.
     *
     * @return The core activity instance.
     */
    public static Application getApplicationInstance()
    {
        return instance;
    }

    public void setLayout(RelativeLayout layout)
    {
    	this.layout = layout;
    }

    public RelativeLayout getLayout()
    {
    	return this.layout;
    }
 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PluginRegistry.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    	PluginRegistry.onStart();
    }
 
    @Override
    protected void onStop()
    {
    	super.onStop();
    	PluginRegistry.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        PluginRegistry.onPause();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Refills the static reference when it is null, so getApplicationInstance stays usable
        // after resume.
        if(instance == null)
        {
        	instance = this;
        }
        
        PluginRegistry.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginRegistry.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginRegistry.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Plugins see only key presses and releases; other actions are not forwarded. The super
        // result is returned whatever the plugins do, so plugins cannot consume the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            PluginRegistry.onKeyDown(event.getKeyCode(), event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            PluginRegistry.onKeyUp(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        PluginRegistry.onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameworkWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

/*
 * Shows a dialog that asks the user to like a page at a configured URL, and stops offering it once
 * the like button has been pressed. The constructor reads labels and the URL from the properties
 * map. It also loads a "has liked" flag that is persisted in SharedPreferences, so the Activity
 * must already be available when the object is built. requestDialog consults checkShowDialog, then
 * builds the AlertDialog on the UI thread. Dialog clicks and sendDialogButtonPressed both route to
 * onLikeButtonClicked (index 0) or onBackClicked (index 1), which report to DialogManager. The
 * like path sets and saves the flag, so later non-forced requests are refused.
 */
package com.hg.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendFacebookLike implements DialogBackend {

    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS   = "facebook.debug.logs";
    private static final String BACKEND_KEY_HAS_LIKED           = "facebook.has.liked";
    private static final String BACKEND_KEY_LIKE_URL            = "facebook.like.url";
    private static final String BACKEND_KEY_TITLE               = "facebook.title";
    private static final String BACKEND_KEY_MESSAGE             = "facebook.message";
    private static final String BACKEND_KEY_BACK_BUTTON         = "facebook.back.button";
    private static final String BACKEND_KEY_LIKE_BUTTON         = "facebook.like.button";

    /**
     * Key in the "frameworkData" preferences file that holds the persisted flag. It is separate
     * from the facebook.has.liked property, which can only seed the flag, never clear it.
     */
    private static final String PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED   = "dialog.facebook.has.liked";
    
    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final String mFacebookUrl;
    private final String mDialogTitle;
    private final String mDialogMessage;
    private final String mDialogBackButton;
    private final String mDialogLikeButton;

    /**
     * Volatile so that a write made by a click handler on the UI thread is visible to
     * checkShowDialog on whichever thread calls it.
     */
    private volatile boolean mHasLikeButtonPressed;
    
    public DialogBackendFacebookLike(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        
        // Missing label keys fall back to empty strings, so the dialog shows blank text instead of
        // failing construction.
        mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
        mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
        mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
        mDialogLikeButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_LIKE_BUTTON, properties, "");
        // A null default is how a missing URL is detected just below.
        mFacebookUrl = FrameworkWrapper.getStringProperty(BACKEND_KEY_LIKE_URL, properties, null);
        // The flag is loaded before the URL check, so preferences are read, and possibly written,
        // even when construction then throws.
        mHasLikeButtonPressed = loadPreferencesData(properties);
        if (mFacebookUrl == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DialogBackendFacebook(");
            errorMessage.append(moduleIdentifier);
            errorMessage.append("): ctor()\n");
            errorMessage.append("    ERROR creating the plugin");
            if (mFacebookUrl == null) {
                errorMessage.append("\n    Missing facebook url, use ");
                errorMessage.append(BACKEND_KEY_LIKE_URL);
                errorMessage.append(" to set an URL");
            }
            FrameworkWrapper.logError(errorMessage.toString());
            // Construction fails outright, so a misconfigured module never yields an instance.
            throw new IllegalArgumentException("Failed to create DialogBackend-Facebook module: " + moduleIdentifier);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----- DialogBackend Interface -------- */
    
    @Override
    public void init() {
        // Logs the effective configuration only when debug logs are enabled; otherwise init does
        // nothing.
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendFacebook(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): init()\n");
            debugMessage.append("    Title: ");
            debugMessage.append(mDialogTitle);
            debugMessage.append("\n");
            debugMessage.append("    Message: ");
            debugMessage.append(mDialogMessage);
            debugMessage.append("\n");
            debugMessage.append("    Back Button: ");
            debugMessage.append(mDialogBackButton);
            debugMessage.append("\n");
            debugMessage.append("    Like Button: ");
            debugMessage.append(mDialogLikeButton);
            debugMessage.append("\n");
            debugMessage.append("    Like URL: ");
            debugMessage.append(mFacebookUrl);
            debugMessage.append("\n");
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
    }
    
    @Override
    public void dispose() {
        // No resources are held, so dispose only logs.
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendFacebook(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): dispose()\n");
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
    }
    
    @Override
    public boolean requestDialog(DialogRequestType requestType) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendFacebook(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): requestDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        
        
        // checkShowDialog logs its own debug line and decides whether anything is shown; on false,
        // no UI work is posted.
        if (!checkShowDialog(requestType)) {
            return false;
        }
        
        // AlertDialog must be built and shown on the UI thread, so the work is posted there via
        // the Activity.
        final Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable() { 
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(mDialogTitle);
                builder.setMessage(mDialogMessage);
                // The negative button is the back choice and reports index 1.
                builder.setNegativeButton(mDialogBackButton, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackClicked();
                    }
                });
                // The positive button is the like choice and reports index 0.
                builder.setPositiveButton(mDialogLikeButton, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onLikeButtonClicked();
                    }
                });
                // A cancel (back key or touch outside) is reported as back, so listeners still get
                // exactly one result for a dismissal.
                builder.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackClicked();
                    }
                });
                builder.create();
                builder.show();
            }
        });
        // True means the dialog was scheduled on the UI thread, not that it has been shown or
        // answered.
        return true;
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendFacebook(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): checkShowDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");

            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        
        // Unless forced, never display if user has already liked
        if (requestType == DialogRequestType.DIALOG_REQUEST_TYPE_FORCED) {
            return true;
        } else {
            // For example, after a like press has been saved, a non-forced request returns false
            // and requestDialog shows nothing.
            return !mHasLikeButtonPressed;
        }
    }

    @Override
    public void sendDialogButtonPressed(int buttonNumber) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendFacebook(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): sendDialogButtonPressed()\n");
            
            debugMessage.append("    Button: ");
            debugMessage.append(buttonNumber);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // Lets callers trigger the same actions the dialog buttons do, using the same indices; any
        // other number, such as 2, is only logged and fires no event.
        switch (buttonNumber) {
        case 0:
            onLikeButtonClicked();
            break;
        case 1:
            onBackClicked();
            break;
        default:
            FrameworkWrapper.logError("DialogBackendFacebook: Invalid Button Number: " + buttonNumber);
            break;
        }
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* ----- Utils ------------------------------------------------------------------------------ */
    
    private void onLikeButtonClicked() {
        
        // Only the first press writes to preferences; later presses skip the write but still open
        // the URL.
        if (!mHasLikeButtonPressed) {
            mHasLikeButtonPressed = true;
            savePreferencesData(mHasLikeButtonPressed);
        }
        
        // The URL is opened on every like press, including forced showings after the user already
        // liked.
        FrameworkWrapper.openURL(mFacebookUrl);
        
        // The listener is notified after the URL has been opened.
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
    }

    /**
     * Back changes no state, so the dialog remains eligible for later requests.
     */
    private void onBackClicked() {
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
    }

    /**
     * The stored flag takes precedence. The property is consulted only when nothing true is
     * stored, and a true property is written back, so the flag stays set even if the property is
     * later removed. For example, stored false plus property true returns true and saves it, while
     * stored true ignores the property entirely.
     */
    private boolean loadPreferencesData(HashMap<String, String> properties) {
        Activity activity = FrameworkWrapper.getActivity();
        SharedPreferences preferences = activity.getSharedPreferences("frameworkData", Context.MODE_PRIVATE); 
        boolean result = preferences.getBoolean(PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED, false);
        if(!result) {
            result = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_HAS_LIKED, properties, false);
            if(result) {
                savePreferencesData(result);
            }
        }
        return result;
    }

    private void savePreferencesData(boolean value) {
        Activity activity = FrameworkWrapper.getActivity();
        SharedPreferences preferences  = activity.getSharedPreferences("frameworkData", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_KEY_HAS_LIKE_BUTTON_PRESSED, value);
        // commit writes synchronously on the calling thread, so the flag is on disk before the
        // caller continues.
        editor.commit();
    }
}

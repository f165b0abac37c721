/*
 * Shows an informational dialog with a back button and, unless disabled, a button that opens a
 * policy page. The constructor reads labels and the policy settings; when the policy is enabled,
 * it requires a policy URL and extends it with the app package and current locale. checkShowDialog
 * never refuses, so every request posts the dialog to the UI thread. Button clicks, cancels and
 * sendDialogButtonPressed route to onPolicyClicked (index 0) or onBackClicked (index 1), which
 * report to DialogManager. The class keeps no state between showings.
 */
package com.hg.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendInfo implements DialogBackend {

    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS   = "info.debug.logs";
    private static final String BACKEND_KEY_TITLE               = "info.title";
    private static final String BACKEND_KEY_MESSAGE             = "info.message";
    private static final String BACKEND_KEY_DISABLE_POLICY      = "info.disable.policy";
    private static final String BACKEND_KEY_POLICY_URL          = "info.policy.url";
    private static final String BACKEND_KEY_BACK_BUTTON         = "info.back.button";
    private static final String BACKEND_KEY_POLICY_BUTTON       = "info.policy.button";
    
    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final String mDialogTitle;
    private final String mDialogMessage;
    private final String mDialogBackButton;
    private final String mDialogPolicyButton;
    private final boolean mDisablePolicy;

    /**
     * Stays null when the policy is disabled. onPolicyClicked is reached only when the policy is
     * enabled, so it never opens a null URL.
     */
    private String mPolicyURL = null;
    
    public DialogBackendInfo(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        
        mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
        mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
        mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
        mDialogPolicyButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_BUTTON, properties, "");
        
        // Both values are read regardless; the URL is ignored and may be absent when the policy is
        // disabled.
        mDisablePolicy = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_POLICY, properties, false);
        String policyURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_URL, properties, null);
        
        if (!mDisablePolicy) { // Only validate if policy isn't disabled
            if (policyURL == null) {
                StringBuffer errorMessage = new StringBuffer();
                errorMessage.append("DialogBackendInfo(");
                errorMessage.append(moduleIdentifier);
                errorMessage.append("): ctor()\n");
                errorMessage.append("    ERROR creating the plugin");
                if (policyURL == null) {
                    errorMessage.append("\n    Missing policy url, use ");
                    errorMessage.append(BACKEND_KEY_POLICY_URL);
                    errorMessage.append(" to set an URL");
                }
                FrameworkWrapper.logError(errorMessage.toString());
                // Construction fails, so an enabled policy without a URL never produces an
                // instance.
                throw new IllegalArgumentException("Failed to create DialogBackend-Info module: " + moduleIdentifier);
            }
                
            // A base value P becomes P + "/?app=" + package + "&lng=" + locale, with no encoding.
            // A base that already ends in "/" therefore yields "//?app=".
            mPolicyURL = policyURL + "/?app=" + FrameworkWrapper.getPackageName() + "&lng=" + FrameworkWrapper.getCurrentLocale();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----- DialogBackend Interface -------- */
    
    @Override
    public void init() {
        // Logs the final policy URL, which reads as null when the policy is disabled.
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendInfo(");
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
            debugMessage.append("    Policy Button: ");
            debugMessage.append(mDialogPolicyButton);
            debugMessage.append("\n");
            debugMessage.append("    Policy URL: ");
            debugMessage.append(mPolicyURL);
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
            debugMessage.append("DialogBackendInfo(");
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
            debugMessage.append("DialogBackendInfo(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): requestDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        
        
        // checkShowDialog always returns true, so this early return never triggers for this
        // backend.
        if (!checkShowDialog(requestType)) {
            return false;
        }
        
        // The dialog must be built and shown on the UI thread, so the work is posted there via the
        // Activity.
        final Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable() { 
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(mDialogTitle);
                builder.setMessage(mDialogMessage);
                // The back button is always present and reports index 1.
                builder.setNegativeButton(mDialogBackButton, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackClicked();
                    }
                });
                if (!mDisablePolicy) { // Only add a second button if policy wasn't disabled
                    builder.setPositiveButton(mDialogPolicyButton, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onPolicyClicked();
                        }
                    });
                }
                // A cancel is reported as back, so listeners get a result even when no button is
                // pressed.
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
        // True means the dialog was scheduled, not that it has been answered.
        return true;
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendInfo(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): checkShowDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");

            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // No state gates this dialog, so every request type, forced or not, is accepted.
        return true;
    }

    @Override
    public void sendDialogButtonPressed(int buttonNumber) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendInfo(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): checkShowDialog()\n");
            
            debugMessage.append("    Button: ");
            debugMessage.append(buttonNumber);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // The mapping of incoming button numbers depends on the mode. With policy: 0 is policy and
        // 1 is back. Without policy: 0 and 1 are back, and there is no policy button.
        if (!mDisablePolicy && buttonNumber == 0) {
            onPolicyClicked();
        } else if (buttonNumber == 0 || buttonNumber == 1) {
            onBackClicked();
        } else {
            // For example, 2 or -1 only logs an error and fires no event.
            FrameworkWrapper.logError("Invalid Button Number: " + buttonNumber);
        }
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* ----- Utils ------------------------------------------------------------------------------ */
    
    private void onPolicyClicked() {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendInfo(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): onPolicyClicked()\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // The URL already carries the app and locale parameters built in the constructor.
        FrameworkWrapper.openURL(mPolicyURL);
        
        // Index 0 is reported after the browser request has been issued.
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
    }

    private void onBackClicked() {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendInfo(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): onBackClicked()\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // Both back and cancel report index 1, as does button 0 when the policy is disabled.
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
    }

}

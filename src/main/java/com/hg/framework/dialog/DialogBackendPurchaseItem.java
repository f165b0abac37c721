/*
 * Offers the user a single store item from a named billing module, and stops offering it once
 * BillingManager reports that item as purchased. The constructor requires both the item and module
 * identifiers; labels are optional. checkShowDialog queries BillingManager on each call and
 * ignores the request type. requestDialog then posts the AlertDialog to the UI thread. The store
 * button and sendDialogButtonPressed(0) report index 0 and then start the purchase; back, cancel
 * and button 1 report index 1.
 */
package com.hg.framework.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

public class DialogBackendPurchaseItem implements DialogBackend {

    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS   = "purchase.debug.logs";
    private static final String BACKEND_KEY_TITLE               = "purchase.title";
    private static final String BACKEND_KEY_MESSAGE             = "purchase.message";
    private static final String BACKEND_KEY_BACK_BUTTON         = "purchase.back.button";
    private static final String BACKEND_KEY_STORE_BUTTON        = "purchase.store.button";
    private static final String BACKEND_KEY_PURCHASE_ITEM       = "purchase.store.item";
    private static final String BACKEND_KEY_PURCHASE_MODULE     = "purchase.store.module";
    
    private final String mModuleIdentifier;
    private final boolean mEnableDebugLogs;
    private final String mDialogTitle;
    private final String mDialogMessage;
    private final String mDialogBackButton;
    private final String mDialogPurchaseButton;
    /**
     * Item and module identifiers are passed together to BillingManager for both the purchased
     * check and the purchase request.
     */
    private final String mDialogPurchaseItem;
    private final String mDialogPurchaseModule;
    
    public DialogBackendPurchaseItem(String moduleIdentifier, HashMap<String, String> properties) {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
        
        // Label keys default to empty strings, so missing labels show blank text rather than
        // failing.
        mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
        mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
        mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
        mDialogPurchaseButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_STORE_BUTTON, properties, "");
        // The identifiers default to null, which is how missing keys are detected below.
        mDialogPurchaseItem = FrameworkWrapper.getStringProperty(BACKEND_KEY_PURCHASE_ITEM, properties, null);
        mDialogPurchaseModule = FrameworkWrapper.getStringProperty(BACKEND_KEY_PURCHASE_MODULE, properties, null);
        
        // Both identifiers are checked before throwing, so one error message lists every missing
        // key. For example, if both are absent, two "Missing" lines are logged.
        if(mDialogPurchaseItem == null || mDialogPurchaseModule == null) {
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("DialogBackendPurchaseItem(");
            errorMessage.append(moduleIdentifier);
            errorMessage.append("): ctor()\n");
            errorMessage.append("    ERROR creating the plugin");
            if (mDialogPurchaseItem == null) {
                errorMessage.append("\n    Missing item identifier use ");
                errorMessage.append(BACKEND_KEY_PURCHASE_ITEM);
                errorMessage.append(" to set an item");
            }
            if (mDialogPurchaseModule == null) {
                errorMessage.append("\n    Missing store module use ");
                errorMessage.append(BACKEND_KEY_PURCHASE_MODULE);
                errorMessage.append(" to set a store module");
            }
            FrameworkWrapper.logError(errorMessage.toString());
            // Construction fails, so an instance always has a non-null item and module.
            throw new IllegalArgumentException("Failed to create DialogBackend-PurchaseItem module: " + moduleIdentifier);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* ----- DialogBackend Interface -------- */
    
    @Override
    public void init() {
        // Logs the effective configuration only when debug logs are enabled.
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendPurchaseItem(");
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
            debugMessage.append("    Store Button: ");
            debugMessage.append(mDialogPurchaseButton);
            debugMessage.append("\n");
            debugMessage.append("    Store Item: ");
            debugMessage.append(mDialogPurchaseItem);
            debugMessage.append("\n");
            debugMessage.append("    Store Module: ");
            debugMessage.append(mDialogPurchaseModule);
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
            debugMessage.append("DialogBackendPurchaseItem(");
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
            debugMessage.append("DialogBackendPurchaseItem(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): requestDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        
        
        // Once the item is purchased, nothing is shown for any request type, because
        // checkShowDialog does not look at the type.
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
                // The back button reports index 1.
                builder.setNegativeButton(mDialogBackButton, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onBackClicked();
                    }
                });

                // The store button reports index 0 and then starts the purchase.
                builder.setPositiveButton(mDialogPurchaseButton, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        onPurchaseStoreClicked();
                    }
                });
                // A cancel counts as back, so a dismissal still reaches the listeners as index 1.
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
        // True means the dialog was scheduled, not that a purchase took place.
        return true;
    }

    @Override
    public boolean checkShowDialog(DialogRequestType requestType) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendPurchaseItem(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): checkShowDialog()\n");
            
            debugMessage.append("    RequestType: ");
            debugMessage.append(requestType);
            debugMessage.append("\n");

            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        
        // The billing state is queried on every call, so a purchase completed after construction
        // suppresses the very next request.
        boolean alreadyPurchased = BillingManager.isItemPurchased(mDialogPurchaseModule, mDialogPurchaseItem);
        return !alreadyPurchased;
    }

    @Override
    public void sendDialogButtonPressed(int buttonNumber) {
        if (mEnableDebugLogs) {
            StringBuffer debugMessage = new StringBuffer();
            debugMessage.append("DialogBackendPurchaseItem(");
            debugMessage.append(mModuleIdentifier);
            debugMessage.append("): sendDialogButtonPressed()\n");
            
            debugMessage.append("    Button: ");
            debugMessage.append(buttonNumber);
            debugMessage.append("\n");
            
            debugMessage.append("    Thread: ");
            debugMessage.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(debugMessage.toString());
        }
        // Uses the same indices as the dialog. For example, 0 starts a purchase, and any value
        // other than 0 or 1 is only logged.
        if (buttonNumber == 0) {
            onPurchaseStoreClicked();
        } else if (buttonNumber == 1) {
            onBackClicked();
        } else {
            FrameworkWrapper.logError("Invalid Button Number: " + buttonNumber);
        }
    }
    
    /* ------------------------------------------------------------------------------------------ */
    /* ----- Utils ------------------------------------------------------------------------------ */
    
    private void onBackClicked() {
        // Reports index 1 to listeners for back or cancel.
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
    }

    private void onPurchaseStoreClicked() {
        // Listeners are notified before the purchase flow starts; this class does not report the
        // purchase outcome.
        DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
        // On a later request, checkShowDialog picks up whether this purchase succeeded.
        BillingManager.requestPurchase(mDialogPurchaseModule, mDialogPurchaseItem);
    }
}

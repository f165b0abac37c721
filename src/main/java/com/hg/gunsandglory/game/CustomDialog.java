/*
 * Shows a dialog whose ok and cancel handlers are public methods of the owning activity, looked up
 * by name and called through reflection only after a slide-out animation ends. Key presses, button
 * clicks and external calls lead into onOk, onCancel or fadeOut. Each of these sets mDisposed,
 * plays a click sound, slides dialog_root_view out, strips plain ImageView drawables and then
 * invokes the activity method. startFadeInAnimation sets isAnimating for the slide-in, and input
 * is ignored while either flag is set. The constructor's context must be an Activity, because it
 * becomes the owner that every reflective call targets.
 */
package com.hg.gunsandglory.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.MapSelectionActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.widget.PsxImageButton;

import java.lang.reflect.Method;

public class CustomDialog extends Dialog implements View.OnClickListener {
	/**
	 * Resolved on the context's class as a public method taking (View, int). It stays null when
	 * the name is null or the lookup fails, and then onOk does nothing.
	 */
	protected Method mOnOk;
	/**
	 * Resolved the same way but with parameters (int, boolean): the dialog id and whether the back
	 * key caused the cancel.
	 */
	private Method mOnCancel;
	protected int mDialogID;
	/**
	 * Set when an exit animation starts and never cleared afterwards, so one instance carries out
	 * at most one ok, cancel or fade.
	 */
	private boolean mDisposed;
	
/**
 * True only while the slide-in started by startFadeInAnimation is running. It stays false if that
 * method is never called.
 */
private boolean isAnimating;
		
	public CustomDialog(Context context, int theme, int id, String okMethod, String cancelMethod) {
		super(context, theme);
		
		mDialogID = id;
		mDisposed = false;
		if (okMethod != null) {
			try {
				// getMethod only finds public methods, declared or inherited, with exactly these
				// parameter types.
				mOnOk = context.getClass().getMethod(okMethod, View.class, int.class);
			} catch (Exception e) {
				Log.e("GnG", "Cannot access method: " + okMethod + " in " + context.getClass());
			}
		}
		
		if (cancelMethod != null) {
			try {
				mOnCancel = context.getClass().getMethod(cancelMethod, int.class, boolean.class);
			} catch (Exception e) {
				Log.e("GnG", "Cannot access method: " + cancelMethod + " in " + context.getClass());
			}	
		}
		
		// The cast throws ClassCastException for a non-Activity context.
		setOwnerActivity((Activity) context);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus resumes the music; losing it is forwarded to the game activity's own
		// focus handler.
		if (hasFocus) {
			Sound.resumeMusic();
		} else {
			GameActivity.getInstance().onWindowFocusChanged(hasFocus);
		}
	}
	
	// sets default listeners for ok and cancel buttons
	public void setDefaultListeners() {
		View v;
		// Both buttons route their clicks to onClick below; a layout lacking either id is
		// tolerated.
		v = findViewById(R.id.dialog_ok);
		if (v != null) {
			v.setOnClickListener(this);
			// enable touch mode
			v.setFocusable(false);
		}
		
		v = findViewById(R.id.dialog_cancel);
		if (v != null) {
			v.setOnClickListener(this);
			// enable touch mode
			v.setFocusable(false);
		}
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While disposed or sliding in, every key-up is consumed by returning true, so Dialog's
        // default back handling cannot dismiss it then.
        if (! mDisposed && ! isAnimating) {
	        switch (keyCode) {
	        case KeyEvent.KEYCODE_SEARCH:
	            return true;
	        case KeyEvent.KEYCODE_ENTER:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	// check if an ok button does exist, if so, click it
	        	View ok = findViewById(R.id.dialog_ok);
	        	if (ok == null) {
	        		// if no ok button exists, confirm anyway
	        		onOk(findViewById(R.id.dialog_root_view));
	        		return true;
	        	} else if (ok.getVisibility() == View.VISIBLE) {
	        		onOk(findViewById(R.id.dialog_root_view));
	        		return true;
	        	}
	        	// The ok button exists but is hidden or gone: the key is consumed and nothing
	        	// happens.
	        	return true;
	        case KeyEvent.KEYCODE_BACK:
	        	// check if a cancel button does exist, if so, click it
	        	View cancel = findViewById(R.id.dialog_cancel);
	        	if (cancel == null) {
	        		// if no cancel button exists, cancel anyway
	        		onCancel(true);
	        	} else if (cancel.getVisibility() == View.VISIBLE) {
	        		onCancel(true);
	        	} else {
	        		// Back with a hidden cancel button confirms instead, passing the cancel view
	        		// to the ok handler.
	        		onOk(cancel);
	        	}
	            return true;
	        case KeyEvent.KEYCODE_BUTTON_START:
	        	// Start only cancels the pause dialog shown over the game screen. Elsewhere it falls
	        	// through to the default handling.
	        	if (mDialogID == GameScreenActivity.DIALOG_ID_PAUSE_GAME 
	        			&& getOwnerActivity() == GameScreenActivity.instance) {
	        		onCancel(true);
	        		return true;
	        	}
	        	break;
	        }
	        // Other keys, and Start outside the in-game pause dialog, reach Dialog's default
	        // key-up handling.
	        return super.onKeyUp(keyCode, event);
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
    	if (! mDisposed && ! isAnimating) {
	    	int id = v.getId();
	    	switch(id) {
	    	case R.id.dialog_ok:
	    		onOk(v);
	    		break;
	    	case R.id.dialog_cancel:
	    		// A click reports false for msgViaBackKey, while the back key passes true.
	    		onCancel(false);
	    		break;
	    	}
    	}
    }
    
    protected void onOk(final View v) {
    	// Without a resolved handler nothing happens: no sound, no animation, and mDisposed stays
    	// false.
    	if (mOnOk == null) {
    		return;
    	}
    	
    	// highscore name dialog
    	if (mDialogID == GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE) {
    		EditText enter_name = (EditText) findViewById(R.id.dialog_new_highscore_name_edit_text);
    		if (enter_name != null) {
    			InputMethodManager imm = (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			

    			// The first confirm while the keyboard is open only closes it and moves focus to
    			// ok. The dialog proceeds only when hideSoftInputFromWindow reports that no
    			// keyboard was hidden.
    			if (imm.hideSoftInputFromWindow(enter_name.getWindowToken(), 0)) {
	    			// if a soft input was open it is closed now.
	    			// change focus from enter_name to ok button
	    			PsxImageButton ok = (PsxImageButton) findViewById(R.id.dialog_ok);
	    			if (ok != null) {
	    				enter_name.setFocusable(false);
	    				ok.requestFocus();
	    			}
	    			
	    			return;
    			}
    		}
    	} 
    	
    	// Setting this before the animation starts blocks a second key or click from starting
    	// another exit during the slide-out.
    	mDisposed = true;
    	
    	Sound.playSound(R.raw.sound_wood_button);
    	
    	Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_out);
    	fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				removeBackgroundDrawable(findViewById(R.id.dialog_root_view));
				try {
					// The activity receives the view that triggered the confirm and this dialog's
					// id, only after its images were cleared.
					mOnOk.invoke(getOwnerActivity(), v, mDialogID);
				} catch (Exception e) {
					Log.e("GnG", "Cannot invoke onOK()", e);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
    		
    	});
    	
    	findViewById(R.id.dialog_root_view).startAnimation(fadeOut);
		
    }
    
    private void onCancel(final boolean msgViaBackKey) {
    	// As in onOk, a missing handler makes cancel a silent no-op.
    	if (mOnCancel == null) {
    		return;
    	}
    	
    	// The highscore name dialog cannot be cancelled. Cancel reopens the keyboard on the name field instead.
    	if (mDialogID == GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE) {
    		// we cannot cancel this dialog, so we (re-)open the keyboard to enter the name
    		EditText enter_name = (EditText) findViewById(R.id.dialog_new_highscore_name_edit_text);
    		if (enter_name != null) {
    			// start entering name
    			enter_name.setFocusable(true);
    			enter_name.requestFocus();
    			InputMethodManager imm = (InputMethodManager) getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    			// SHOW_FORCED opens the keyboard even when it was not explicitly requested.
    			imm.showSoftInput(enter_name, InputMethodManager.SHOW_FORCED);
    		}
    		
    		return;
    	} 
    	
    	mDisposed = true;
    	
    	Sound.playSound(R.raw.sound_wood_button);
    	
    	Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_out);
    	fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				removeBackgroundDrawable(findViewById(R.id.dialog_root_view));
				try {
					mOnCancel.invoke(getOwnerActivity(), mDialogID, msgViaBackKey);
					
					// final statistics dialog
					if (mDialogID == GameScreenActivity.DIALOG_ID_FINAL_STATS) {
						// Runs after the activity's cancel handler. Any exception from it or from
						// this chain is caught by the same log statement.
						if (GunsAndGloryThread.checkOnOutputForHighscore()) {
							// ask for name before going to map selection activity
							GameScreenActivity.okOnFinalStats = false;
							GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_NEW_HIGHSCORE);
						} else {
							GameActivity.switchActivity(MapSelectionActivity.class);
						}
					}
				} catch (Exception e) {
					Log.e("GnG", "Cannot invoke onCancel()", e);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				// Redraws the root view as the slide-out begins.
				findViewById(R.id.dialog_root_view).invalidate();
			}
    		
    	});
    	
    	findViewById(R.id.dialog_root_view).startAnimation(fadeOut);
    }

    
    @Override
	public void show() {
		// On API 11 and later the window is shown while not focusable, with the game activity's
		// system UI visibility flags copied onto it. Focusability is restored right after
		// super.show().
		if (Build.VERSION.SDK_INT >= 11) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			getWindow().getDecorView().setSystemUiVisibility(
							GameActivity.getInstance().getWindow().getDecorView().getSystemUiVisibility());
			super.show();
			//set the dialog to focusable again.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		} else {
			super.show();
		}
	}

    /**
     * Walks the whole view tree. Plain ImageViews lose their image and background, while
     * ImageButtons, which are also ImageViews, are excluded and keep theirs.
     */
    private void removeBackgroundDrawable(View root) {
    	if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				removeBackgroundDrawable(group.getChildAt(i));
			}
		} else if (root instanceof ImageView && !(root instanceof ImageButton)) {
			// image buttons are kept
			ImageView iv = (ImageView) root;
			iv.removeCallbacks(null);
			iv.setImageDrawable(null);
			iv.setBackgroundDrawable(null);
		}
    }
    
    /**
     * Needs the content already set, since it looks up dialog_root_view. Key and click input stays
     * ignored until the slide-in ends.
     */
    public void startFadeInAnimation() {
    	isAnimating = true;
    	
    	TranslateAnimation fadeIn = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_in);
    	fadeIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
    		
    	});
    	findViewById(R.id.dialog_root_view).startAnimation(fadeIn);
    }

	/**
	 * Same exit sequence as onOk and onCancel but without the handler, flag or highscore checks.
	 * At the end it calls the owner's public onFadeDialog(int, int) with the dialog id and
	 * clickID, resolved at that moment.
	 */
	public void fadeOut(final int clickID) {
		mDisposed = true;
    	
    	Sound.playSound(R.raw.sound_wood_button);
    	
    	Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_slide_out);
    	fadeOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				removeBackgroundDrawable(findViewById(R.id.dialog_root_view));
				
				try {
					getOwnerActivity().getClass().getMethod("onFadeDialog", int.class, int.class)
							.invoke(getOwnerActivity(), mDialogID, clickID);
				} catch (Exception e) {
					Log.e("GnG", "Cannot invoke onFadeDialog(II) on activity " + getOwnerActivity(), e);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.dialog_root_view).invalidate();
			}
    		
    	});
    	
    	findViewById(R.id.dialog_root_view).startAnimation(fadeOut);
    }

}

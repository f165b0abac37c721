package com.hg.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.buongiorno.wrapper.SuperStartActivity;

public class NewsPageActivity extends SuperStartActivity {

	/**
	 * Name of the intent extra to pass when starting the activity, containing the browser/webview url.
	 */
	public static final String INTENT_EXTRA_URL = "com.hg.news.extra.url";
	/**
	 * Name of the intent extra to pass when starting the activity, containing the name of the platform
	 * the news page is requested for. 
	 */
	public static final String INTENT_EXTRA_PLATFORM = "com.hg.news.extra.platform";
	/**
	 * Name of the intent extra to pass when starting the activity, containing the native object id
	 * for the callback fired when the page is closed.
	 */
	public static final String INTENT_EXTRA_CALLBACK_OBJECT = "com.hg.news.extra.callbackObject";
	/**
	 * Name of the intent extra to pass when starting the activity, containing the native method id
	 * for the callback fired when the page is closed.
	 */
	public static final String INTENT_EXTRA_CALLBACK_METHOD = "com.hg.news.extra.callbackMethod";

	/**
	 * Both ids stay 0 when the intent or its extras are missing; they are passed on to the native
	 * callback as they are.
	 */
	private int mCallbackObject = 0;
	private int mCallbackMethod = 0;
	private String mUrl = null;
	private String mPlatform = null;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		Intent intent = getIntent();
		if ( intent != null ) {
        	mCallbackObject = intent.getIntExtra( INTENT_EXTRA_CALLBACK_OBJECT, 0 );
        	mCallbackMethod = intent.getIntExtra( INTENT_EXTRA_CALLBACK_METHOD, 0 );
        	mUrl = intent.getStringExtra( INTENT_EXTRA_URL );
        	mPlatform = intent.getStringExtra( INTENT_EXTRA_PLATFORM );
		}

		// create a full screen WebView
		RelativeLayout content = new RelativeLayout( this );
		content.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		mWebView = new WebView( this );
		WebSettings settings = mWebView.getSettings();

		settings.setJavaScriptEnabled( true );
		settings.setBuiltInZoomControls( true );
		if ( android.os.Build.VERSION.SDK_INT >= 11 ) {
			settings.setDisplayZoomControls( false );
		}

		ProgressBar progress = new ProgressBar( this, null, android.R.attr.progressBarStyle );
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		params.addRule( RelativeLayout.CENTER_IN_PARENT );
		progress.setLayoutParams( params );


		// The final URL is computed once, because the link and error handlers below compare
		// against this exact string.
		final String viewUrl = FrameworkWrapper.getNewsPageUrl( mUrl, mPlatform );
		mWebView.setWebViewClient( new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ( url.startsWith( "action://", 0 ) ) {
					if ( url.equals( "action://close" ) ) {
						NativeMessageHandler.fireNativeCallback( mCallbackObject, mCallbackMethod, "" );
						finish();
					}

					return true;
				}

				// Only an exact match of the news page URL loads inside the WebView. Every other
				// link is opened through the framework's URL handler.
				if ( url.equals( viewUrl ) ) {
					// keep loading the news page itself inside the WebView
					return false;
				}

				FrameworkWrapper.openURL( url );

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Errors from sub-resources or from other URLs are ignored. Only a failure of the
				// page itself shows the dialog.
				if ( ! failingUrl.equals( viewUrl ) ) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder( NewsPageActivity.this );

				builder.setTitle( "Error" );
				builder.setMessage( "Failed to load the news page!" );
				// Both Ok and cancel close the activity and fire the callback, so the native side
				// is always notified.
				builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						NativeMessageHandler.fireNativeCallback( mCallbackObject, mCallbackMethod, "" );
						finish();
					}
				} );
				builder.setOnCancelListener( new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						NativeMessageHandler.fireNativeCallback( mCallbackObject, mCallbackMethod, "" );
						finish();
					}
				} );

				builder.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The spinner is removed after the first finished page. Later calls remove a view
				// that is no longer attached.
				if ( progress != null ) {
					content.removeView( progress );
				}
			}
		} );

		mWebView.setOnKeyListener( new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back, B and Y all close the page, so they can't be used for in-page back
				// navigation.
				if ( keyCode != KeyEvent.KEYCODE_BACK &&
					 keyCode != KeyEvent.KEYCODE_BUTTON_B &&
					 keyCode != KeyEvent.KEYCODE_BUTTON_Y ) {
					// pass other keys to the (browser) view
					return false;
				}

				// Acting only on ACTION_UP means one press closes the page once. The down event is
				// still consumed.
				if ( event.getAction() == KeyEvent.ACTION_UP ) {
					NativeMessageHandler.fireNativeCallback( mCallbackObject, mCallbackMethod, "" );
					finish();
				}

				// eat the key events
				return true;
			}
		} );

		params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		mWebView.setLayoutParams( params );
		content.addView( mWebView );
		// Added after the WebView so the spinner is drawn on top of it.
		content.addView( progress );
		setContentView( content );

		// set the window again to fullscreen after layout
		hideSystemUI();

		// hide the system bars again when the fullscreen flag gets cleared
		if ( android.os.Build.VERSION.SDK_INT >= 11 ) {
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( new View.OnSystemUiVisibilityChangeListener() {
				public void onSystemUiVisibilityChange(int visibility) {
					// Re-hides the bars whenever the system shows them again, for example after a
					// swipe.
					if ( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 ) {
						hideSystemUI();
					}
				}
			} );
		}

		// Focus is needed for the WebView's key listener to receive back and gamepad keys.
		mWebView.requestFocus();
		mWebView.loadUrl( viewUrl );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Focus can be lost while the activity is paused; restoring it keeps the key listener
		// working.
		if ( mWebView != null ) {
			mWebView.requestFocus();
		}
	}

	/**
	 * Hides the action bar from API 11 and the system bars from API 19; older devices keep their
	 * bars.
	 */
	private void hideSystemUI() {
		if ( android.os.Build.VERSION.SDK_INT >= 11 ) {
			if ( getActionBar() != null ) {
				getActionBar().hide();
			}
		}

		// immersive fullscreen: hide status and navigation bars
		if ( android.os.Build.VERSION.SDK_INT >= 19 ) {
			getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
		}
	}

	/**
	 * Dialogs and system overlays can drop the fullscreen state, so it is reapplied when focus
	 * returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// set the window back to fullscreen when it regains focus
		if ( hasFocus ) {
			hideSystemUI();
		}
	}
}

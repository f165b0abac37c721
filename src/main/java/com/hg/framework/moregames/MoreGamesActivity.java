/*
 * Shows a full-screen more-games web page next to a play button that leaves the screen. onCreate
 * reads the URL and a load mode from the intent, sizes the button from its drawable's aspect
 * ratio, and either loads the URL directly or loads a local index.html through a FileProvider
 * content URI. Local file and content links stay in the web view, while other links are opened by
 * outside activities. The system bars are hidden at start and hidden again whenever they return or
 * the window regains focus. Subclasses change the behaviour through getIntentExtra and
 * onPlayButtonClicked.
 */
package com.hg.framework.moregames;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.buongiorno.wrapper.SuperStartActivity;
import com.hg.framework.core.R;

import java.io.File;

public class MoreGamesActivity extends SuperStartActivity {

	/**
	 * Either a complete URL or a folder path that gets index.html appended, depending on
	 * mLoadWithUrl.
	 */
	private String mWebviewUrl;
	private boolean mLoadWithUrl=false;
	private ImageButton mPlayButton;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        
        //reads the screen size
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        
        Intent intent = getIntent();
        if(intent!=null){
        	// Fills mWebviewUrl and mLoadWithUrl, which are only used at the end of onCreate;
        	// subclasses read their own extras here as well.
        	getIntentExtra(intent);
        	// Size extras override the screen size, and the screen size is used when an extra is
        	// absent.
        	width = intent.getIntExtra("com.hg.moregames.extra.view.width", metrics.widthPixels);
        	height = intent.getIntExtra("com.hg.moregames.extra.view.height", metrics.heightPixels);
        }
        
        //redistributes the layout
        setContentView(R.layout.moregames);
        
        //set background image for the play button
        try{

        	// The drawable is looked up by name. A missing one gives id 0, getDrawable then
        	// throws, and the exception is caught, so the button keeps its layout background.
        	int backButton = getResources().getIdentifier("moregames_button", "drawable", getPackageName());
        	mPlayButton = (ImageButton)findViewById(R.id.playButton);
        	mPlayButton.setBackgroundDrawable(getResources().getDrawable(backButton));
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        hideSystemUI(); //hide the system UI on the initial drawing
        
        if (Build.VERSION.SDK_INT >= 11) {
	        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					//check if it still in fullscreen mode and hide if not
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						hideSystemUI();
					} 
				}
			});
	    }
        
        // Looked up again because the try block above may have thrown before assigning it.
        mPlayButton = (ImageButton) findViewById(R.id.playButton);
        
        WebView webView = (WebView)findViewById(R.id.webView);
        // Landscape puts the button at the right edge, full height, with width scaled by the
        // drawable's aspect ratio. For example, height 720 with a 200x400 drawable gives width
        // 360. The web view sits to its left.
        if(width>height){
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)Math.round((float)height*(float)mPlayButton.getBackground().getIntrinsicWidth()/(float)mPlayButton.getBackground().getIntrinsicHeight()),
        			height);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        	mPlayButton.setLayoutParams(lp);
        	RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        	wlp.addRule(RelativeLayout.LEFT_OF,R.id.playButton);
        }else{
        	// Portrait makes the button full width, with height scaled the same way. For example,
        	// width 720 with a 400x200 drawable gives height 360. The web view sits below it.
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,(int)Math.round((float)width*(float)mPlayButton.getBackground().getIntrinsicHeight()/(float)mPlayButton.getBackground().getIntrinsicWidth()));
        	mPlayButton.setLayoutParams(lp);
        	RelativeLayout.LayoutParams wlp = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        	wlp.addRule(RelativeLayout.BELOW,R.id.playButton);
        }
        mPlayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPlayButtonClicked();
			}
		});

        mPlayButton.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Back and the gamepad buttons all act like a click, so a controller can leave the
				// screen.
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_BUTTON_START || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
						|| keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_B
						|| keyCode == KeyEvent.KEYCODE_BUTTON_C || keyCode == KeyEvent.KEYCODE_BUTTON_X
						|| keyCode == KeyEvent.KEYCODE_BUTTON_Y || keyCode == KeyEvent.KEYCODE_BUTTON_Z) {
					onPlayButtonClicked();
					return true;
				}					
				
				return false;
			}
		});
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClient() {

        	// Handle WebView error by displaying a toast.
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		Toast.makeText(MoreGamesActivity.this, description, Toast.LENGTH_SHORT).show();
        	}

        	// Keep local links in the WebView, open all others in an external activity.
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		
        		// Returning false lets the WebView load file and content links itself.
        		if (url != null && (url.startsWith("file://")|| (url.startsWith("content://")))){
        			return false;	
        		}

             	// Any other scheme is handed to whichever activity can view it, and returning true
             	// keeps the WebView from loading it.
             	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));	
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			try{
    				startActivity(intent);
    				return true;
    			}catch (ActivityNotFoundException anfe) {
					
    				if (url != null && url.startsWith("market://")) {
						String fallback = url.replace("market://", "http://");
						Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallback));
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(newIntent);
							return true;
						} catch (ActivityNotFoundException anfe2) { }
					}
				}
    			
        		return false;
        	}
        });
        
        // Close More Games when exiting the WebView.
        webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			       if (keyCode == KeyEvent.KEYCODE_BACK) {
		               onPlayButtonClicked();
		               return true;
		           }				
				return false;
			}
		});
        
        if (mLoadWithUrl) {
        	webView.loadUrl(mWebviewUrl);
        }else{
        	String webviewHtmlFilename = "index.html";
        	// For example, package com.example.game gives index.html?source=com.example.game.
        	String htmlSourceLink = webviewHtmlFilename + "?source=" + getPackageName();

        	// load html file for more games here
        	String webviewRootPath = mWebviewUrl;

        	// A zero-delay meta refresh sends the page to index.html relative to the base URL,
        	// which is the folder's content URI. That URI is found by asking FileProvider for
        	// index.html and removing the file name, so the provider authority must cover that
        	// folder.
        	String data = "<html><head><meta http-equiv=\"refresh\" content=\"0 ; URL="+htmlSourceLink+"\"></head><body style=\"background-image: url('back.gif');\"></body></html>";

        	// Redirect page loaded with the content provider URI of the html folder as base URL.
        	webView.loadDataWithBaseURL(FileProvider.getUriForFile(this,getString(R.string.contentprovider_authority), new File(webviewRootPath+webviewHtmlFilename)).toString().replace(webviewHtmlFilename, ""), data, "text/html", "UTF-8", null);
        }
        
        webView.setBackgroundColor(0xff7b7b7e);
        // Lets directional navigation move focus between the button and the page.
        webView.setNextFocusLeftId(R.id.playButton);
        mPlayButton.setNextFocusRightId(R.id.webView);
        
        // Starting focus on the button lets its key listener receive gamepad presses at once.
        mPlayButton.requestFocus();
    }
	
	protected void getIntentExtra(Intent intent) {
		mWebviewUrl = intent.getStringExtra("com.hg.moregames.extra.url");
		mLoadWithUrl = intent.getBooleanExtra("com.hg.moregames.extra.loadwithUrl", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mPlayButton!=null) {
			// Focus is restored after returning to the screen, so gamepad keys reach the button
			// again.
			mPlayButton.requestFocus();
		}
	}
	
	protected void onPlayButtonClicked(){
		// Default leave action; subclasses replace it.
		finish();
	}
	
    // Hides the action bar and the system bars.
    private void hideSystemUI() {
    	// The action bar is hidden from API 11, while the immersive flags below need API 19, so
    	// older devices only lose the action bar.
    	if (Build.VERSION.SDK_INT >= 11) {
	    	if(getActionBar()!=null){
	    		getActionBar().hide();
	    	}
    	}
    	// With sticky immersive mode, a swipe shows the bars only for a short time, and the layout
    	// flags keep the content from resizing when they appear.
    	if (Build.VERSION.SDK_INT >= 19) {
    		// Set the IMMERSIVE_STICKY flag.
    		// Set the content to appear under the system bars so that the content doesn't resize when the system bars hide and show.
    		getWindow().getDecorView().setSystemUiVisibility(
    				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    				| View.SYSTEM_UI_FLAG_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    				);
    	}
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Hide the system UI again when the window regains focus.
    	if (hasFocus) {
    		hideSystemUI();
    	}
    }
    
    
}

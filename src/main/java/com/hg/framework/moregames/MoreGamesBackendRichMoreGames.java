package com.hg.framework.moregames;

import android.content.Intent;
import android.util.DisplayMetrics;

import com.buongiorno.wrapper.StartActivity;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.IActivityResultListener;
import com.hg.framework.PluginRegistry;
import com.hg.framework.manager.MoreGamesBackend;
import com.hg.framework.manager.MoreGamesManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class MoreGamesBackendRichMoreGames implements MoreGamesBackend, IActivityResultListener
{
    
    /**
     * Keys looked up in the configuration map passed to the constructor.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS   = "moregames.debug.logs";
    private static final String BACKEND_KEY_PLATFORM            = "moregames.platform";
    
    /**
     * Extra names put on the launch intent by displayMoreGames.
     */
    public static final String  INTENT_EXTRA_VIEW_WIDTH        = "com.hg.moregames.extra.view.width";
    public static final String  INTENT_EXTRA_VIEW_HEIGHT       = "com.hg.moregames.extra.view.height";
    public static final String  INTENT_EXTRA_WEBVIEW_URL       = "com.hg.moregames.extra.url";
    public static final String  INTENT_EXTRA_LOAD_WITH_URL     = "com.hg.moregames.extra.loadwithUrl";
    
    /**
     * Folder under the app cache directory that holds the unpacked bundle and its md5 file.
     */
    private static final String CACHE_SUBDIR                    = "moregames";
    
    /**
     * Protected so the subclass can report play-button events under this identifier.
     */
    protected final String      mModuleIdentifier;
    private final boolean      mEnableDebugLogs;
    private final String       mMoreGamesPlatform;
    /**
     * True when the platform value was already an http or https URL. In that case the page loads
     * straight from that URL and no local cache is ever built.
     */
    private final boolean      mLoadFromUrl;
    
    /**
     * Set by the registry in init, and used both to launch the activity and to recognise its
     * result.
     */
    private int mMoregamesActivityRequestCode;
    
    public MoreGamesBackendRichMoreGames(String moduleIdentifier, HashMap<String, String> configuration)
    {
        mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, configuration, false);
        
        // The default "android" goes through the else branch and becomes a zip bundle URL.
        String platform = FrameworkWrapper.getStringProperty(BACKEND_KEY_PLATFORM, configuration, "android");
        if (platform.startsWith("http://") || platform.startsWith("https://"))
        {
            mLoadFromUrl = true;
        }
        else
        {
            mLoadFromUrl = false;
            // For example, "android" becomes an address ending in android.zip. The cache updater
            // later replaces .zip with .md5 to fetch the matching checksum.
            platform = "http://catalog.example/" + platform + ".zip";
        }
        mMoreGamesPlatform = platform;
        
        if (mMoreGamesPlatform == null)
        {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("MoreGamesBackendRichMoreGames(").append(this.mModuleIdentifier).append("): ctor()\n");
            buffer.append("    ERROR creating the plugin");
            
            if (mMoreGamesPlatform == null)
            {
                buffer.append("\n    Missing moregames url, use ").append(BACKEND_KEY_PLATFORM).append(" to set the url");
            }
            
            FrameworkWrapper.logError(buffer.toString());
            throw new IllegalArgumentException("Failed to create MoreGamesBackend-RichMoreGames module: " + moduleIdentifier);
        }
    }
    
    @Override
    public void init()
    {
        // The returned code ties this listener to results for the activity it starts.
        this.mMoregamesActivityRequestCode = PluginRegistry.registerActivityResultListener(this);
        
        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug(new StringBuffer().append("MoreGamesBackendRichMoreGames(").append(this.mModuleIdentifier).append("): init()\n")
                .append("    URL: ").append(this.mMoreGamesPlatform).append("\n").append("    Load URL: ").append(this.mLoadFromUrl ? "true" : "false")
                .append("\n").append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
        }
    }
    
    @Override
    public void dispose()
    {
        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug(new StringBuffer().append("MoreGamesBackendRichMoreGames(").append(this.mModuleIdentifier).append("): dispose()\n")
                .append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
        }
    }
    
    @Override
    public void displayMoreGames()
    {
        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug(new StringBuffer().append("MoreGamesBackendRichMoreGames(").append(this.mModuleIdentifier)
                .append("): displayMoreGames()\n").append("    Thread: ").append(FrameworkWrapper.getThreadInfo()).toString());
        }
        
        // Without a cache the screen is not shown on this call. A refresh thread starts, and the
        // event fires at once without waiting for it. A later call can open the screen once the
        // thread has unpacked index.html.
        if (!this.mLoadFromUrl && !isCacheAvailable())
        {
            updateMoreGamesCache();
            MoreGamesManager.fireOnPlayButtonClicked(this.mModuleIdentifier);
            return;
        }
        
        // Reaching here in cache mode means isCacheAvailable succeeded, so the directory is
        // non-null. Its path plus a trailing slash is sent as the URL extra.
        final String url = this.mLoadFromUrl ? this.mMoreGamesPlatform : (getMoreGamesCacheDir() + "/");
        // The full display size in pixels is passed as the view size.
        final DisplayMetrics metrics = FrameworkWrapper.getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        
        final Intent intent = createMoreGamesIntent();
        intent.putExtra(INTENT_EXTRA_LOAD_WITH_URL, this.mLoadFromUrl);
        intent.putExtra(INTENT_EXTRA_WEBVIEW_URL, url);
        intent.putExtra(INTENT_EXTRA_VIEW_WIDTH, width);
        intent.putExtra(INTENT_EXTRA_VIEW_HEIGHT, height);
        startMoreGamesActivity(intent);
    }
    
    /**
     * Hook for subclasses. The default targets MoreGamesActivity.
     */
    protected Intent createMoreGamesIntent()
    {
        return new Intent(FrameworkWrapper.getActivity(), MoreGamesActivity.class);
    }
    
    /**
     * Started for result with the registered code, so onActivityResult can pick out this launch.
     */
    protected void startMoreGamesActivity(Intent intent)
    {
        StartActivity.startActivityForResult(FrameworkWrapper.getActivity(), intent, this.mMoregamesActivityRequestCode);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results carrying other request codes are ignored. The resultCode is not checked, so any
        // outcome leads to a refresh and the event.
        if (requestCode == this.mMoregamesActivityRequestCode)
        {
            if (this.mEnableDebugLogs)
            {
                FrameworkWrapper.logDebug(new StringBuffer().append("MoreGamesBackendRichMoreGames(): onActivityResult()\n").append("    Request Code: ")
                    .append(requestCode).append("\n").append("    Result Code: ").append(resultCode).append("\n").append("    Thread: ")
                    .append(FrameworkWrapper.getThreadInfo()).toString());
            }
            
            // update cache in the background and report back
            updateMoreGamesCache();
            MoreGamesManager.fireOnPlayButtonClicked(this.mModuleIdentifier);
        }
    }
    
    /**
     * Updates the cache.
     * Is called when more games was clicked or when more games was opened.
     */
    protected void updateMoreGamesCache()
    {
        // In URL mode there is no local copy to refresh.
        if (this.mLoadFromUrl)
        {
            return;
        }
        
        if (this.mEnableDebugLogs)
        {
            FrameworkWrapper.logDebug(new StringBuffer().append("MoreGamesBackendRichMoreGames(): updateMoreGamesCache()\n").append("    Thread: ")
                .append(FrameworkWrapper.getThreadInfo()).toString());
        }
        
        final File cacheDirecory = getMoreGamesCacheDir();
        // If the cache path cannot be resolved, the refresh is skipped without logging.
        if (cacheDirecory == null)
        {
            return;
        }
        
        // start thread to update cache in the background
        final MoreGamesCacheUpdater updater = new MoreGamesCacheUpdater(this.mModuleIdentifier, this.mEnableDebugLogs, this.mMoreGamesPlatform, cacheDirecory);
        // Each call starts its own updater thread and returns without waiting for it.
        updater.start();
    }
    
    /**
     * The cache counts as present only when both the folder and its index.html exist. The stored
     * md5 file is not checked here.
     */
    private static boolean isCacheAvailable()
    {
        final File cacheDirecory = getMoreGamesCacheDir();
        if (cacheDirecory == null || !cacheDirecory.exists())
            return false;
        
        final File indexFile = new File(cacheDirecory, "index.html");
        if (!indexFile.exists())
            return false;
        
        return true;
    }
    
    /**
     * Returns the canonical path of the app cache directory joined with the subfolder. It returns
     * null if there is no cache directory or the path cannot be resolved. The updater compares
     * canonical paths when extracting, so this form keeps that prefix check consistent.
     */
    private static File getMoreGamesCacheDir()
    {
        final File getCacheDirecory = FrameworkWrapper.getActivity().getCacheDir();
        if (getCacheDirecory == null)
            return null;
        
        try
        {
            return new File(getCacheDirecory.getCanonicalPath(), CACHE_SUBDIR);
        }
        catch (final IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
}

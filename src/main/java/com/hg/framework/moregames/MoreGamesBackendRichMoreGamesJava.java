/*
 * Variant backend that embeds the more-games activity inside the host activity through a
 * LocalActivityManager instead of launching it for result. It passes itself as a Serializable
 * intent extra. Play-button callbacks start a cache refresh and then forward the event under the
 * given location id.
 */
package com.hg.framework.moregames;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.manager.MoreGamesManager;

import java.io.Serializable;
import java.util.HashMap;

public class MoreGamesBackendRichMoreGamesJava extends MoreGamesBackendRichMoreGames implements Serializable, IMoreGamesBackendListener
{

    public static final String INTENT_EXTRA_BACKEND = "com.hg.moregames.extra.backend";

    public MoreGamesBackendRichMoreGamesJava(String moduleIdentifier, HashMap<String, String> configuration)
    {
        super(moduleIdentifier, configuration);
    }

    @Override
    protected Intent createMoreGamesIntent()
    {
        return new Intent(FrameworkWrapper.getActivity(), MoreGamesActivityJava.class);
    }

    @Override
    protected void startMoreGamesActivity(Intent intent)
    {
        // The backend object itself travels in the intent. The host activity must be an
        // ActivityGroup, or the cast throws ClassCastException.
        intent.putExtra(INTENT_EXTRA_BACKEND, this);
        @SuppressWarnings("deprecation")
        final LocalActivityManager manager = ((ActivityGroup) FrameworkWrapper.getActivity()).getLocalActivityManager();
        @SuppressWarnings("deprecation")
        final Window window = manager.startActivity("MoreGamesActivity", intent);
        // The embedded window's view replaces the host's content. Because nothing is started for
        // result, the base onActivityResult path is not triggered by this launch.
        FrameworkWrapper.getActivity().setContentView(window.getDecorView());
    }

    @Override
    public void onPlayButtonClicked(String locationId)
    {
        updateMoreGamesCache();

        // An empty location id falls back to the module identifier. A null id would throw
        // NullPointerException here.
        if (!locationId.isEmpty())
        {
            MoreGamesManager.fireOnPlayButtonClicked(locationId);
            return;
        }

        MoreGamesManager.fireOnPlayButtonClicked(this.mModuleIdentifier);
    }

}

/*
 * Runs one looping music track and any number of one-shot sound effects, each on its own
 * MediaPlayer. The loop is held in currentLoop and identified by currentLoopId. Every player is
 * also added to activePlayers. Effect players are removed from that list and released by their
 * completion listener. Playback only starts while the current user profile has sound enabled.
 */
package com.hg.gunsandglory.game;

import android.media.MediaPlayer;
import android.util.Log;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.datastorage.UserProfile;

import java.util.ArrayList;

/**
 * Contains the music- and sound-engine.
 */
public class Sound {
    public static final int MUSIC_LOOP_ID_NOTHING = 0;
    public static int mNowPlaying = 0;
    public static int currentBackgroundLoop = 0;
    public static final int MAX_ACTIVE_SFX_PLAYERS = 8;
    public static ArrayList<android.media.MediaPlayer> activePlayers = new ArrayList<android.media.MediaPlayer>();
    private static MediaPlayer currentLoop = null;

    private static int currentLoopId = MUSIC_LOOP_ID_NOTHING;

    /**
     * A maploop of zero or less stops the music without starting another track, and
     * currentBackgroundLoop keeps only positive ids. Passing the id already playing does nothing,
     * so the loop is not restarted.
     */
    public static void setBackgroundLoop(int maploop) {
        if (maploop > 0)
            currentBackgroundLoop = maploop;
        if (currentLoopId != maploop) {
            stopMusic();
            if (maploop > 0) {
                playMusic(maploop);
            }
        }

    }

    /**
     * Plays a music track.
     * 
     * @param trackId Id of the track.
     */
    public static void playMusic(int trackId) {
        try {
            if (currentLoop != null) {
                stopMusic();
            }

            // With sound disabled no player is created, and currentLoopId stays as it was, or
            // stays -1 if a loop was just stopped.
            if (UserProfile.getCurrentProfile().isSoundEnabled()) {
                currentLoop = android.media.MediaPlayer.create(GameActivity.getInstance().getApplicationContext(), trackId);

                currentLoop.setLooping(true);

                currentLoop.start();

                activePlayers.add(currentLoop);

                // The id is recorded only after start succeeds, so if any earlier step throws, a
                // later call with the same id still retries.
                currentLoopId = trackId;
            }
        } catch (Exception ex) {
            Log.e("GnG", "Error playing music: " + trackId, ex);
        }
    }

    /**
     * Resume a track, that has been previously paused.
     */
    public static void resumeMusic() {
        // Returns early when sound is off, when no loop is recorded, or after stopMusic has set
        // the id to -1, so a stopped loop is never restarted here.
        if (!UserProfile.getCurrentProfile().isSoundEnabled() || currentLoopId <= 0 || currentLoop == null)
            return;

        try {
            currentLoop.start();
        } catch (Exception e) {
            Log.e("GnG", "Error resuming music", e);
        }
    }

    private static void stopMusic() {
        try {
            // The id is cleared before the player is touched, so it reads as stopped even if stop
            // or release throws.
            currentLoopId = -1;

            // A paused loop is stopped and released here as well.
            if (currentLoop != null) {
                currentLoop.stop();

                currentLoop.release();

                activePlayers.remove(currentLoop);
                currentLoop = null;

            }
        } catch (Exception ex) {
            Log.e("GnG", "Error stopping music", ex);
        }
    }

    private static void pauseMusic() {
        try {
            if (currentLoop != null && currentLoop.isPlaying()) {
                currentLoop.pause();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Helper method to pause all sounds; currently only the music is paused.
     */
    public static void pauseAllSounds() {
        pauseMusic();
    }

    public static void playSound(int soundId) {
        // Effects play only while the game activity has window focus.
        if (UserProfile.getCurrentProfile().isSoundEnabled() && GameActivity.getInstance().hasWindowFocus()) {
            try {
                MediaPlayer mpsound = MediaPlayer.create(GameActivity.getInstance().getApplicationContext(), soundId);
                mpsound.setOnCompletionListener(new MediaPlayerCompletionLister());

                mpsound.start();
                activePlayers.add(mpsound);
            } catch (Exception e) {
                Log.e("GnG", "Error playing sound music: " + soundId,e);
            }
        }
    }

    /**
     * The completion listener removes the finished effect player from activePlayers and releases
     * it.
     */
    public static class MediaPlayerCompletionLister implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            activePlayers.remove(mp);
            mp.release();
        }
    }
}

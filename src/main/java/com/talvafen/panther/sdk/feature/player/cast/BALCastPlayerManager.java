/*
 * Gives the cast layer fixed answers so that callers keep a single code path. Both availability
 * checks return false, getCastPlayer always throws, and the load and metadata calls do nothing. A
 * caller must therefore check availability before it asks for the player.
 */
package com.talvafen.panther.sdk.feature.player.cast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.exoplayer2.Player;

/**
 * The Google Cast session and player. Google Cast is not part of this build, so no cast device is
 * ever available: playback always stays on the local players and nothing is sent to a receiver.
 */
public final class BALCastPlayerManager {
    /**
     * Created eagerly as the only instance; Kotlin callers read this field directly, and Java
     * callers can use getInstance().
     */
    public static final BALCastPlayerManager instance = new BALCastPlayerManager();

    private BALCastPlayerManager() {
    }

    public static BALCastPlayerManager getInstance() {
        return instance;
    }

    /** True while a cast session is connected. */
    public boolean isCastPlayerAvailable() {
        return false;
    }

    /** True once a cast player was created for a session. */
    public boolean isCastPlayerInitialized() {
        return false;
    }

    /** Only valid while isCastPlayerAvailable() or isCastPlayerInitialized(). */
    @NonNull
    public Player getCastPlayer() {
        // Always reached, since both checks above return false; a caller that skips them gets this
        // exception.
        throw new IllegalStateException("No cast device");
    }

    /** Loads a stream on the receiver; without a session there is nothing to load it on. */
    public void loadItem(String title, String subtitle, String imageUrl, @Nullable String url, int streamType, long position) {
    }

    /** Replaces the receiver's metadata; without a session there is nothing to update. */
    public void updateMetadata(String title, String subtitle, String imageUrl, String contentTitle) {
    }
}

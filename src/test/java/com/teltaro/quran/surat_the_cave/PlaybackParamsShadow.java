/*
 * Extends Robolectric's MediaPlayer shadow with a stored PlaybackParams so that a speed set by the
 * app can be read back. Every other player behaviour stays ShadowMediaPlayer's. Each player has
 * its own instance and starts at 1.0x.
 */
package com.teltaro.quran.surat_the_cave;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host part: Robolectric's MediaPlayer returns no playback params, where a device returns the
 * ones last set (1.0x at first).
 */
@Implements(MediaPlayer.class)
public class PlaybackParamsShadow extends ShadowMediaPlayer {

    private PlaybackParams params = new PlaybackParams().setSpeed(1.0f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        // The given object is stored as-is, so getPlaybackParams returns the same instance that
        // was last set.
        this.params = params;
    }
}

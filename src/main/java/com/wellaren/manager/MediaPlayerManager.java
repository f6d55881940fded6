/*
 * Keeps one MediaPlayer at a time and a playing flag that records what was asked for, not what the
 * player reports. setMedia releases the old player and resets the flag. play creates and prepares
 * a player lazily, and pause clears the flag.
 */
package com.wellaren.manager;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The app's audio player: one media at a time, played by android.media.MediaPlayer.
 */
public final class MediaPlayerManager {

    private MediaPlayer player;
    private String url;
    private String title;
    private boolean autoPlay = true;
    private boolean playing;

    public void setMedia(String url, String title) {
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        this.url = url;
        this.title = title;
        this.playing = false;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void play() throws IOException {
        // The flag is set before the asynchronous prepare, so a pause that arrives first leaves
        // onPrepared with playing false, and nothing starts.
        this.playing = true;
        if (this.player == null) {
            this.player = new MediaPlayer();
            this.player.setDataSource(this.url);
            this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playing) {
                        mp.start();
                    }
                }
            });
            // prepareAsync returns at once; the start waits for onPrepared.
            this.player.prepareAsync();
        } else {
            // An existing player resumes in place without preparing again.
            this.player.start();
        }
    }

    public void pause() {
        this.playing = false;
        if (this.player != null && this.player.isPlaying()) {
            this.player.pause();
        }
    }
}

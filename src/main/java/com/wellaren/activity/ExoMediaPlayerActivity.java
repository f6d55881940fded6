/*
 * Builds a VideoView in code as the whole screen, attaches a MediaController for on-screen play,
 * pause and seeking, points it at the URL extra and starts playback at once, with no layout file.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the extra "URL", with media controls.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
        videoView.start();
    }
}

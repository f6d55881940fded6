/*
 * Shows the shared MediaPlayerManager of ApplicationContext with a title line and one button,
 * built in code. The player lives in the application, so playback and its state outlive this
 * screen. The activity only reads that state, calls play or pause through toggle, and then sets
 * the button label from isPlaying.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.formation.access.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaPlayerManager;

/**
 * Shows the app's media player: the media's title and a play/pause button. It starts playing at
 * once only when the player's autoplay is on.
 */
public class MediaPlayerActivity extends AppCompatActivity {

    private MediaPlayerManager mediaPlayer;
    private Button playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mediaPlayer = ((ApplicationContext) getApplicationContext()).mediaPlayer;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(this.mediaPlayer.getTitle());
        layout.addView(title);
        this.playButton = new Button(this);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        layout.addView(this.playButton);
        setContentView(layout);
        // Autoplay only starts a stopped player; toggling one that is already playing would pause
        // it when the screen opens.
        if (this.mediaPlayer.isAutoPlay() && !this.mediaPlayer.isPlaying()) {
            toggle();
        }
        // Sets the label on both paths, since toggle runs here only under autoplay.
        this.playButton.setText(this.mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    private void toggle() {
        try {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            } else {
                this.mediaPlayer.play();
            }
        } catch (Exception ex) {
            // play can throw, for example an IOException from setting the data source. The
            // exception is logged, and the label below still follows isPlaying.
            ErrorLogger.log(ex);
        }
        this.playButton.setText(this.mediaPlayer.isPlaying() ? R.string.pause : R.string.play);
    }
}

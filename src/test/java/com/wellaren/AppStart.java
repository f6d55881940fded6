/*
 * A test-runner entry that shows the app instead of checking it. It starts the ForumServer on port
 * 8765, opens the module named by the module system property (default "Website") and lets queued
 * work finish. It then prints the action bar title and every visible text, and saves a PNG of the
 * whole window. The server is stopped in finally so the port is free for the next run.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): runs MainActivity with the forum stand-in, opens the module
 * named by -Dmodule from the navigation, prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ForumServer server = ForumServer.start(8765);
        try {
            MainActivity activity = Screens.open(System.getProperty("module", "Website"));
            // 50 rounds of idling with 20 ms sleeps give about a second for background threads to
            // post results, which the main looper runs when idled.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
            View screen = activity.getWindow().getDecorView();
            print(screen);
            // Sized to the decor view, which must already be laid out; the class's NATIVE graphics
            // mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: target/screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * A depth-first walk. A view that is not VISIBLE is skipped with all its children, a TextView
     * with text prints one indented line, and an empty TextView prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

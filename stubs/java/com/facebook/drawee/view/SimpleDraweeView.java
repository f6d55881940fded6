/*
 * Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco), whose image pipeline is native
 * code that this host can't load. Setting a controller shows its image: a res: Uri's drawable at
 * once, an http(s) URL's bitmap once fetched off the main thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private Uri controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Uri getController() {
        return this.controller;
    }

    public void setController(final Uri controller) {
        this.controller = controller;
        if ("res".equals(controller.getScheme())) {
            setImageResource(Integer.parseInt(controller.getLastPathSegment()));
            return;
        }
        // The old image is cleared while the fetch runs, and each call downloads again with no
        // cache, unlike Fresco, which shows the hierarchy's placeholder and caches in memory and
        // on disk.
        setImageDrawable(null);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(controller.toString()).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (controller.equals(SimpleDraweeView.this.controller)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.w("SimpleDraweeView", "can't fetch " + controller, ex);
                }
            }
        }).start();
    }
}

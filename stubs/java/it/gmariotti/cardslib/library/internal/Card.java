/*
 * Stand-in for cardslib's Card (it.gmariotti.cardslib), which no registry here serves: only the
 * members this app calls. A CardViewNative shows the card through render.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.ViewGroup;

public class Card {

    private final Context context;

    public Card(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    /** Adds the card's views to the card view that shows it. */
    public void render(ViewGroup parent) {
    }
}

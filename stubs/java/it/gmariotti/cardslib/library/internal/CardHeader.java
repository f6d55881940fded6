/*
 * Stand-in for cardslib's CardHeader (it.gmariotti.cardslib), which no registry here serves: its
 * layout is inflated and handed to a(View), the hook a header binds it in; A is the title.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {

    private final int innerLayout;
    public String A;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    public void setTitle(String title) {
        this.A = title;
    }

    public void a(View view) {
    }

    public View inflate(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.innerLayout, parent, false);
        a(view);
        return view;
    }
}

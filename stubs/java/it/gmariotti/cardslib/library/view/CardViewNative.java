/*
 * Stand-in for cardslib's CardViewNative (it.gmariotti.cardslib), which no registry here serves:
 * a view that shows one card.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

public class CardViewNative extends LinearLayout {

    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return this.card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        card.render(this);
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}

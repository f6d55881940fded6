/*
 * Stand-in for cardslib's CardWithList (it.gmariotti.cardslib), which no registry here serves: a
 * card with a header and one row a child, each row inflated from getChildLayoutId(), bound by
 * a(ListObject, View) and calling its child's listener when clicked.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

    private CardHeader header;
    private List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract int getChildLayoutId();

    public abstract View a(ListObject object, View view);

    public void init() {
        this.header = initCardHeader();
        initCard();
        this.children = initChildren();
    }

    /** The card's flag, which initCard gives; it changes nothing in this stand-in. */
    public void a(boolean flag) {
    }

    @Override
    public void render(ViewGroup parent) {
        if (this.header != null) {
            parent.addView(this.header.inflate(parent));
        }
        for (final ListObject child : this.children) {
            View row = a(child, LayoutInflater.from(parent.getContext()).inflate(getChildLayoutId(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().a(child);
                    }
                }
            });
            parent.addView(row);
        }
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void a(ListObject object);
    }

    public static class DefaultListObject implements ListObject {

        private OnItemClickListener listener;

        /**
         * The parent card is dropped here, unlike cardslib, which keeps it as the object's parent
         * card.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return this.listener;
        }
    }
}

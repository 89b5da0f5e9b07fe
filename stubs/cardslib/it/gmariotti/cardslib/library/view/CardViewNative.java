// Stand-in for the card library (it.gmariotti.cardslib), which no registry here serves:
// only the members this app calls.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/** Shows a CardWithList: its header, then one row a child, each row sending taps to its child's listener. */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        setClickable(card.mIsClickable);
        // A Card that is not a CardWithList throws ClassCastException here, while the library's
        // CardViewNative shows any Card.
        CardWithList list = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (list.header != null) {
            View header = inflater.inflate(list.header.innerLayout, this, false);
            addView(header);
            list.header.setupInnerViewElements(header);
        }
        for (final CardWithList.ListObject child : list.children) {
            View row = inflater.inflate(list.getChildLayoutId(), this, false);
            addView(list.setupChildView(child, row));
            final CardWithList.OnItemClickListener listener = child.getOnItemClickListener();
            if (listener != null) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(child);
                    }
                });
            }
        }
    }

    /** Puts card in place of the one shown. */
    public void replaceCard(Card card) {
        setCard(card);
    }
}

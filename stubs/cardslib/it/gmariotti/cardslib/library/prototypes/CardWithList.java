// Stand-in for the card library (it.gmariotti.cardslib), which no registry here serves:
// only the members this app calls.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/** A card with a header and one row a child. */
public abstract class CardWithList extends Card {
    public CardHeader header;
    public List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Fills a row's view, inflated from getChildLayoutId(), for one child. */
    public abstract View setupChildView(ListObject object, View view);

    public abstract int getChildLayoutId();

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * parentCard is ignored here; the library's DefaultListObject keeps it as its parent card.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}

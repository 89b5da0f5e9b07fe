// Stand-in for the card library (it.gmariotti.cardslib), which no registry here serves:
// only the members this app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    public boolean mIsClickable = true;

    public Card(Context context) {
        mContext = context;
    }

    /** Whether the card as a whole takes taps; its rows keep their own. */
    public void a(boolean clickable) {
        mIsClickable = clickable;
    }
}

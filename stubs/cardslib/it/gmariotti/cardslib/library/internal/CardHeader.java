// Stand-in for the card library (it.gmariotti.cardslib), which no registry here serves:
// only the members this app calls.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public final int innerLayout;
    public String mTitle;

    /**
     * The context is ignored here; the library's CardHeader keeps it.
     */
    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    /** Sets up the header's view, inflated from innerLayout. */
    public void setupInnerViewElements(View view) {
    }
}

package com.evrovan.androidtool.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

/** Builds or rebinds the row view of one kind of card in the recommend list. */
public interface CardProvider {

    /**
     * @param convertView a view this provider returned earlier for reuse, or null
     * @param item        the card's data
     * @param model       extra data of the list, may be null
     * @param handler     the list owner's handler, for messages from the card
     * @param position    the card's position in the list
     */
    View getView(View convertView, Activity activity, Object item, Object model, Handler handler, int position);
}

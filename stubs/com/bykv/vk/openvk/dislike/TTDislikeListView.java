// Stand-in for the TT ad SDK: the list view of dislike reasons inside a dislike dialog.
package com.bykv.vk.openvk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A plain list of dislike reasons. */
public class TTDislikeListView extends ListView {
    public TTDislikeListView(Context context) {
        super(context);
    }

    public TTDislikeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTDislikeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

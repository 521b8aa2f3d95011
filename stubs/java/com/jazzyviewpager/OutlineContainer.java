// Stand-in for the JazzyViewPager library: only the members this app calls; no transition effects are drawn.
package com.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame that may wrap a page; this stand-in never creates one itself. */
public class OutlineContainer extends FrameLayout {
    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

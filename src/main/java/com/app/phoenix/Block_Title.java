/*
 * Title bar block that inflates block_title, moves its content_layout into this view at full
 * width, and exposes title_text for callers to fill.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Block_Title extends RelativeLayout {

    /**
     * Set from outside; this class never writes text to it.
     */
    public TextView title_text;

    public Block_Title(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        setView(_context);
    }

    @SuppressLint("InflateParams")
    private void setView(Context _context) {
        LayoutInflater mInflater = LayoutInflater.from(_context);
        View view = mInflater.inflate(R.layout.block_title, null);

        LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(content_layout, params);

        title_text = (TextView) view.findViewById(R.id.title_text);
    }
}

/*
 * A linear view that inflates health_test_detail2, attaches its root at full size, and fills the
 * public content_text with fixed text. It registers itself as review_bt's click listener and
 * matches presses by resource id.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Health_Test_Detail2 extends LinearLayout implements View.OnClickListener
{
	private Button review_bt;
	public TextView content_text;

	public Health_Test_Detail2(Context _context,AttributeSet attrs) 
	{
		super(_context,attrs);
		
		this.setView(_context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context _context)
	{
		View view = LayoutInflater.from(_context).inflate(R.layout.health_test_detail2, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.root_layout);
        // The inflated root fills this view in both width and height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(layout,lp);
        
        this.review_bt = (Button) view.findViewById(R.id.review_bt);
        review_bt.setOnClickListener(this);
        
        // Public so a caller can replace the fixed text set on the next line.
        content_text = (TextView) view.findViewById(R.id.content_text);
        content_text.setText("我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案我是保健方案");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.review_bt)
		{
			
		}
	}
}

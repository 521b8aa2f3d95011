/*
 * A frame view that inflates health_test_detail1, attaches its root at full size in both
 * directions, and fills count_text and desc_text with fixed sample text. Both fields are public,
 * so a caller can overwrite that text after construction.
 */
package com.app.phoenix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class Health_Test_Detail1 extends FrameLayout
{
	public TextView count_text;
	public TextView desc_text;

	public Health_Test_Detail1(Context _context,AttributeSet attrs) 
	{
		super(_context,attrs);
		
		this.setView(_context);
	}
	
	@SuppressLint("InflateParams")
	private void setView(Context _context)
	{
		View view = LayoutInflater.from(_context).inflate(R.layout.health_test_detail1, null);
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.root_layout);
        // MATCH_PARENT in both directions makes the inflated root fill this frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        this.addView(layout,lp);
        
        count_text = (TextView) view.findViewById(R.id.count_text);
        count_text.setText("3");
        desc_text = (TextView) view.findViewById(R.id.desc_text);
        desc_text.setText("有3%的人和你一样的弱鸡体质");
	}
}
